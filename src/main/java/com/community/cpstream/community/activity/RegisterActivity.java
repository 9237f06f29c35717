/*
 * Collects a phone number, a password typed twice and an SMS code, checks them locally, and hands
 * code sending and registration to a UserPresenter, which reports back through the LoginView
 * methods implemented here. On success the presenter's call to startActivity(Class) stores the
 * entered account and password in shared preferences, sets the user id as the JPush alias and
 * opens either community search or the main screen. Touching any input field schedules a scroll of
 * the form toward its bottom. A private login path does the same navigation after an HTTP login
 * and then a JMessage login both succeed.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.im.tools.HandleResponseCode;
import com.community.cpstream.community.mvp.model.UserModelImpl;
import com.community.cpstream.community.mvp.presenter.UserPresenter;
import com.community.cpstream.community.mvp.presenter.UserPresenterImpl;
import com.community.cpstream.community.mvp.view.LoginView;
import com.community.cpstream.community.util.CountDownUtil;
import com.community.cpstream.community.util.SharepreferenceUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Set;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements LoginView, View.OnTouchListener {
    @ViewInject(R.id.registerScroll)
    private ScrollView scrollView;
    @ViewInject(R.id.regPhone)
    private EditText regPhone;
    @ViewInject(R.id.regPwd)
    private EditText regPwd;
    @ViewInject(R.id.rePwd)
    private EditText rePwd;
    @ViewInject(R.id.regCode)
    private EditText regCode;
    @ViewInject(R.id.sendCode)
    private Button sendCode;
    @ViewInject(R.id.register)
    private Button register;
    //验证码时间
    private CountDownUtil countDown = null;
    /**
     * Built in initData with this activity as its LoginView; it receives the send-code and
     * register requests from onClick.
     */
    private UserPresenter userPresenter = null;
    /**
     * Used only by the private login method for the HTTP login request.
     */
    private UserModelImpl userModelImpl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleText("注册");
        // Must come after setContentView, because initData passes the injected sendCode button to
        // the countdown and attaches listeners to the injected fields.
        initData();
    }

    @Override
    public void initData() {
        // CountDownUtil is built with 60000 and 1000 and bound to the sendCode button; the same
        // instance is handed to the presenter with every send-code request.
        countDown = new CountDownUtil(60000, 1000, sendCode);
        userPresenter = new UserPresenterImpl(this);
        userModelImpl = new UserModelImpl();

        // All four fields share onTouch, which only schedules the delayed scroll.
        rePwd.setOnTouchListener(this);
        regPwd.setOnTouchListener(this);
        regCode.setOnTouchListener(this);
        regPhone.setOnTouchListener(this);
    }


    /**
     * Shared handler for both buttons; the phone check runs first, so neither sending a code nor
     * registering goes ahead without a phone that passes it.
     */
    @OnClick({R.id.sendCode, R.id.register})
    public void onClick(View view) {
        String phone = regPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toastMsg("请输入手机号");
            return;
        }
        // Only the length and the first character are checked: "13800000000" passes, while
        // "23800000000" or the 10-character "1380000000" is rejected.
        if (!(phone.length() == 11 && phone.substring(0, 1).equals("1"))) {
            toastMsg("请输入正确的电话号码");
            return;
        }
        switch (view.getId()) {
            case R.id.sendCode://发送验证码
                userPresenter.sendCode(phone, countDown);
                break;
            case R.id.register://注册
                String code = regCode.getText().toString();
                String regpwd = regPwd.getText().toString();
                String repwd = rePwd.getText().toString();
                // Checks run in order (password length, match, code present) and the first failure
                // shows its message and stops; a 5-character password is rejected here even when
                // both fields match.
                if (regpwd.length() < 6) {
                    toastMsg("密码不能少于六位数");
                    return;
                }
                if (!regpwd.equals(repwd)) {
                    toastMsg("两次输入密码不一致");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    toastMsg("请输入验证码");
                    return;
                }
                // Sends the first password; the second field only serves the match check above.
                userPresenter.register(phone, regpwd, code);
                break;
        }
    }


    @Override
    public void showProgress() {
        showDefaulProgress(this);
    }

    @Override
    public void dismissProgress() {
        dismissTheProgress();
    }

    @Override
    public void showMsg(String msg) {
        toastMsg(msg);
    }

    /**
     * Reads the form fields again instead of receiving the values, so they must still hold what
     * was registered; the destination comes from the application's UserInfo.
     */
    @Override
    public void startActivity(Class activity) {
        String phone = regPhone.getText().toString();
        String regpwd = regPwd.getText().toString();
        SharepreferenceUtil sharepreferenceUtil = SharepreferenceUtil.newInstance(this);
        //保存注册信息
        sharepreferenceUtil.saveAccount(phone);
        sharepreferenceUtil.saveUserPsw(regpwd);
        //设置别名
        UserInfo userInfo = CommunityApplication.getInstance().getUserInfo();
        logMsg("注册到极光userId",userInfo.getUserId());
        // The alias callback only logs its result; navigation below does not wait for it.
        JPushInterface.setAlias(this, userInfo.getUserId(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                logMsg("设置别名", s);
            }
        });
        // A choiceCommunityId of "0" with an empty community name opens community search first;
        // any other pair, e.g. "0" with a name set, opens MainActivity.
        if (userInfo.getChoiceCommunityId().equals("0") && TextUtils.isEmpty(userInfo.getCommunityName())) {
            startActivity(this, SearchCommActivity.class, null);
        } else {
            startActivity(this, MainActivity.class, null);
        }
        dismissProgress();
        // Called last, after the next screen has been started and the progress dismissed.
        CommunityApplication.getInstance().exit2();
    }

    //登录
    private void login(String phone, final String pwd) {
        // Passes an empty third argument; on a successful response it then logs into JMessage with
        // the user id and the same password, and only status 0 there leads to the alias and
        // navigation steps.
        userModelImpl.onLogin(phone, pwd,"", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("登录", responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    final UserInfo userInfo = CommunityApplication.getInstance().getUserInfo();
                    //登录极光
                    JMessageClient.login(userInfo.getUserId(), pwd, new BasicCallback() {
                        @Override
                        public void gotResult(int status, String desc) {
                            // Progress is dismissed as soon as JMessage answers, whatever the
                            // status.
                            dismissTheProgress();
                            // A nonzero status is logged and passed to HandleResponseCode, and the
                            // user stays on this screen.
                            if (status == 0) {
                                //设置别名
                                JPushInterface.setAlias(RegisterActivity.this, userInfo.getUserId(), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                        logMsg("设置别名", s);
                                    }
                                });
                                //跳转页面
                                if (userInfo.getChoiceCommunityId().equals("0") && TextUtils.isEmpty(userInfo.getCommunityName())) {
                                    startActivity(RegisterActivity.this, SearchCommActivity.class, null);
                                } else {
                                    startActivity(RegisterActivity.this, MainActivity.class, null);
                                }
                                dismissProgress();
                                CommunityApplication.getInstance().exit2();
                            } else {
                                Log.i("LoginController", "status = " + status);
                                HandleResponseCode.onHandle(RegisterActivity.this, status, false);
                            }
                        }
                    });
                } else {
                    // The server reported failure, so its message is shown and no JMessage login
                    // is attempted.
                    httpToast(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


    /**
     * Runs 300 ms after the touch on mHandler; ScrollView clamps the offset to its scrollable
     * range, so passing its own height moves the form toward its bottom.
     */
    private void changeScrollView() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        }, 300);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch still reach the EditText for focus and cursor placement.
        changeScrollView();
        return false;
    }
}
