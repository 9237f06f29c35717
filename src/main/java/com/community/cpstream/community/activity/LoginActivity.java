/*
 * Handles sign-in. onCreate fills the phone and password fields from stored preferences and
 * creates a UserPresenterImpl that uses this activity as its LoginView. The login button passes
 * the typed values to that presenter. When the LoginView callback startActivity(Class) runs, it
 * sets a push alias, saves the typed credentials and signs the user in to JMessage. Only a
 * JMessage status of 0 opens the target screen. The register and forgot-password buttons each open
 * their own screen.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.im.tools.HandleResponseCode;
import com.community.cpstream.community.mvp.presenter.UserPresenter;
import com.community.cpstream.community.mvp.presenter.UserPresenterImpl;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.SharepreferenceUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Set;

/**
 * @Description: 登录界面
 * @package: com.community.cpstream.community.activity
 */
public class LoginActivity extends BaseActivity implements LoginView, View.OnTouchListener
{
    @ViewInject(R.id.log_phone)
    private EditText  phone;
    @ViewInject(R.id.log_pwd)
    private EditText pwd;
    @ViewInject(R.id.login)
    private Button   login;
    @ViewInject(R.id.register)
    private Button   register;
    @ViewInject(R.id.forget_pwd)
    private TextView forget_pwd;
    @ViewInject(R.id.loginScroll)
    private ScrollView scrollView;

    /**
     * Created in onCreate with this activity as its view, so it is null until then.
     */
    private UserPresenter userPresenter = null;

    private SharepreferenceUtil sharepreferenceUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        hideTitleBar();
        userPresenter = new UserPresenterImpl(this);
        sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
        // Both stored values go straight into the fields, and the cursor is placed after each
        // restored text so typing continues from the end.
        String account    = sharepreferenceUtil.getAccount();
        String psw        = sharepreferenceUtil.getUserPsw();
        phone.setText(account);
        phone.setSelection(account.length());
        pwd.setText(psw);
        pwd.setSelection(psw.length());
        // onTouch returns false, so touches are not consumed and the EditTexts still handle focus
        // and typing as usual.
        phone.setOnTouchListener(this);
        pwd.setOnTouchListener(this);

    }

    @OnClick({R.id.login, R.id.register, R.id.forget_pwd})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.login:
                String phoneNumber = phone.getText().toString();
                String password    = pwd.getText().toString();
                // The raw field text goes to the presenter unchecked, with the literal string
                // "token" as the third argument.
                userPresenter.login(phoneNumber, password, "token");
                break;
            case R.id.register:
                startActivity(this, RegisterActivity.class, null);
                break;
            case R.id.forget_pwd:
                Bundle bundle = new Bundle();
                // ForgetPassword receives Config.FORGET_PASSWORD_FLAG under the key "flag".
                bundle.putInt("flag", Config.FORGET_PASSWORD_FLAG);
                startActivity(this, ForgetPassword.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * 取消进度条
     */
    @Override
    public void dismissProgress()
    {
        dismissTheProgress();
    }

    /**
     * 显示进度条
     */
    @Override
    public void showProgress()
    {
        showDefaulProgress(this);
    }

    /**
     * 提示消息
     *
     * @param msg
     */
    @Override
    public void showMsg(String msg)
    {
        toastMsg(msg);
    }

    /**
     * 启动另一个Activity
     *
     * @param activity
     */
    @Override
    public void startActivity(final Class activity)
    {
        // The application's user info must already be set here, because its user id serves as both
        // the push alias and the JMessage user name.
        final String userName = CommunityApplication.getInstance().getUserInfo().getUserId();
        // The alias callback only logs the returned text, so an alias failure does not stop the
        // login.
        JPushInterface.setAlias(LoginActivity.this, userName, new TagAliasCallback()
        {
            @Override
            public void gotResult(int i, String s, Set<String> set)
            {
                logMsg("设置别名", s);
            }
        });

        // Logging out first means the following login does not run on top of an existing JMessage
        // session.
        JMessageClient.logout();
        // The typed credentials are saved before the JMessage result arrives, so they are stored
        // even when that login fails.
        sharepreferenceUtil.saveAccount(phone.getText().toString());
        sharepreferenceUtil.saveUserPsw(pwd.getText().toString());

        // The JMessage password is whatever is currently in the password field, not a value
        // returned by the server.
        JMessageClient.login(userName, pwd.getText().toString(), new BasicCallback()
        {
            @Override
            public void gotResult(int status, String desc)
            {
                // The progress dialog is dismissed on both outcomes.
                dismissTheProgress();
                if (status == 0)
                {
                    startActivity(LoginActivity.this, activity, null);
                    CommunityApplication.getInstance().exit2();
                }
                else
                {
                    // A non-zero status skips navigation; the code goes to HandleResponseCode with
                    // false as the third argument.
                    Log.i("LoginController", "status = " + status);
                    HandleResponseCode.onHandle(LoginActivity.this, status, false);
                }
            }
        });
    }

    private void changeScrollView()
    {
        // Waits 300 ms on mHandler, then scrolls by the ScrollView's own height, which moves it to
        // the bottom.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning false leaves the event unconsumed.
        return false;
    }
}
