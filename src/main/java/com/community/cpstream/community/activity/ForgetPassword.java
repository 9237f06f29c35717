/*
 * Runs the phone-verification step of password recovery. It sends an SMS code to a validated
 * mobile number, then passes the number and the typed code on to `ChangePassword`. `codePhone`
 * records the number the last successful send went to. The next step is allowed only when the
 * phone field still holds that number, so a code must be requested before moving on.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.config.Config;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CountDownUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 忘记密码页
 */
public class ForgetPassword extends BaseActivity {

    @ViewInject(R.id.resetPhone)
    private EditText resetPhone;
    @ViewInject(R.id.resetCode)
    private EditText resetCode;
    @ViewInject(R.id.resetCodeBtn)
    private Button codeBtn;
    @ViewInject(R.id.next)
    private Button next;

    /**
     * Created in `onCreate` over `codeBtn` with a 60 000 ms total and a 1 000 ms tick. It is
     * started only after the server accepts a send.
     */
    private CountDownUtil countDown = null;
    /**
     * Empty until a send succeeds, so "next" fails the match check for any phone typed before
     * then.
     */
    private String codePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        setTitleText("验证手机");

        // When opened for editing a known account, the phone is filled from the logged-in user and
        // locked, so the code always goes to that user's number.
        if (getIntent().getExtras().getInt("flag") == Config.EDIT_PASSWORD_FLAG) {
            resetPhone.setText(CommunityApplication.getInstance().getUserInfo().getPhone());
            resetPhone.setEnabled(false);
        }

        countDown = new CountDownUtil(1000 * 60, 1000, codeBtn);
    }


    private void sendCode() {
        final String phone = resetPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            toastMsg("请输入手机号");
        } else if (phone.length() != 11 || !phone.substring(0, 1).equals("1")) {
            toastMsg("请输入正确的电话号码");
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("phone", phone);
            // The request type is fixed at "1" for this screen.
            params.addQueryStringParameter("type", "1");
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community-host.example:8080/community/app/getSerCode", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    logMsg("发送验证码", responseInfo.result);
                    if (isSuccess(responseInfo.result)) {
                        // `phone` is final so the callback can record the exact number the code
                        // was sent to.
                        codePhone = phone;
                        countDown.start();
                    }
                    httpToast(responseInfo.result);
                    dismissTheProgress();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }
    }

    @OnClick({R.id.resetCodeBtn, R.id.next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetCodeBtn:  //发送验证码
                sendCode();
                break;
            case R.id.next:
                String editCode = resetCode.getText().toString();
                String phone = resetPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    toastMsg("请输入手机号");
                } else if (!codePhone.equals(phone)) {
                    toastMsg("验证码有误");
                } else if (TextUtils.isEmpty(editCode)) {
                    toastMsg("请输入验证码");
                } else {
                    // the server checks the code with the new password
                    Bundle bundle = new Bundle();
                    // Reads the field again; it equals `codePhone` here because of the match check
                    // above.
                    bundle.putString("phone", resetPhone.getText().toString());
                    bundle.putString("code", editCode);
                    startActivity(ForgetPassword.this, ChangePassword.class, bundle);
                }
                break;
        }
    }
}
