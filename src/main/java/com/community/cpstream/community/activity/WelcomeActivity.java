/*
 * Splash screen that hides the title bar and, after a two-second delay, opens the login screen and
 * finishes itself. At start it reads the saved account and password and creates the user presenter
 * with itself as LoginView. When startActivity(Class) is called, it sets the push alias to the
 * user id, saves the credentials back, logs into the messaging client with the user id and the
 * saved password, and opens the target screen only if that login returns status 0.
 */
package com.community.cpstream.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.tools.HandleResponseCode;
import com.community.cpstream.community.mvp.presenter.UserPresenter;
import com.community.cpstream.community.mvp.presenter.UserPresenterImpl;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.SharepreferenceUtil;

import java.util.Set;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements LoginView {

    private UserPresenter userPresenter = null;
    private SharepreferenceUtil sharepreferenceUtil = null;

    private String account = "";
    private String userPsw = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        hideTitleBar();
        userPresenter = new UserPresenterImpl(this);
        sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
        account = sharepreferenceUtil.getAccount();
        userPsw = sharepreferenceUtil.getUserPsw();
        // The runnable is posted on a Handler created here and runs after 2000 ms, starting
        // LoginActivity and then finishing this screen.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                Intent it = new Intent();
                it.setClass(WelcomeActivity.this, LoginActivity.class);
                WelcomeActivity.this.startActivity(it);
                WelcomeActivity.this.finish();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push service lifecycle calls are paired with this activity's onResume and onPause.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * The presenter's progress and message callbacks have no effect on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void startActivity(final Class activity) {
        String alias = CommunityApplication.getInstance().getUserInfo().getUserId();
        // The alias result is only logged; the code below continues without waiting for it.
        JPushInterface.setAlias(this, alias, new TagAliasCallback() {

            @Override
            public void gotResult(int code, String resultAlias, Set<String> tags) {
                Log.i("设置别名", resultAlias);
            }
        });


        sharepreferenceUtil.saveAccount(account);
        sharepreferenceUtil.saveUserPsw(userPsw);

        // The user id doubles as the messaging user name; status 0 in the callback is treated as
        // success, and the progress is closed in both branches.
        JMessageClient.login(alias, userPsw, new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                dismissTheProgress();
                if (status == 0) {
                    WelcomeActivity.this.startActivity(WelcomeActivity.this, activity, null);
                    // exit2 is called only after the target screen has been started.
                    CommunityApplication.getInstance().exit2();

                } else {
                    Log.i("LoginController", "status = " + status);
                    // Any nonzero status is logged and handed to HandleResponseCode for this
                    // activity.
                    HandleResponseCode.onHandle(WelcomeActivity.this, status, false);
                }
            }
        });
    }
}
