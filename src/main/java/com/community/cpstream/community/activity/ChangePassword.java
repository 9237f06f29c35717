/*
 * Lets a user set a new password after a phone code check. The phone and code arrive in the
 * launching intent, and the submit button checks the two entries before posting them with the new
 * password to the reset endpoint. On a successful response it opens LoginActivity and calls the
 * application's exit2.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangePassword extends BaseActivity
{
    @ViewInject(R.id.resetPwd)
    private EditText resetPwd;
    
    @ViewInject(R.id.resetPwd2)
    private EditText resetPwd2;
    
    @ViewInject(R.id.resetSubmit)
    private Button submit;
    
    /**
     * Both come from the intent extras of the same names and are sent unchanged with the reset
     * request.
     */
    private String code, phone;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitleText("重置密码");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }
    
    /**
     * 重置密码
     */
    public void changePassword()
    {
        String pwd = resetPwd.getText().toString();
        String pwd2 = resetPwd2.getText().toString();
        // The checks run in order, so only the first problem is reported: empty, then shorter than
        // six characters, then a mismatch. An empty second entry falls under the mismatch case,
        // because the first entry is non-empty by then.
        if (TextUtils.isEmpty(pwd))
        {
            toastMsg("请输入新密码");
        }
        else if (pwd.length() < 6)
        {
            toastMsg("密码至少六位");
        }
        else if (!pwd.equals(pwd2))
        {
            toastMsg("两次输入的密码不一致");
        }
        else
        {
            RequestParams params = new RequestParams();
            // The phone travels in the query string, while the password and code go in the request
            // body.
            params.addQueryStringParameter("phone", phone);
            params.addBodyParameter("password", pwd);
            params.addBodyParameter("code", code);
            showDefaulProgress(this);
            HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/ResetPass", params,
                    new RequestCallBack<String>()
            {
                
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    if (isSuccess(responseInfo.result))
                    {
                        // LoginActivity is started before exit2 is called on the application.
                        startActivity(ChangePassword.this, LoginActivity.class, null);
                        CommunityApplication.getInstance().exit2();
                    }
                    // The server's message is toasted whether or not the reset succeeded.
                    httpToast(responseInfo.result);
                    dismissTheProgress();
                }
                
                @Override
                public void onFailure(HttpException error, String msg)
                {
                    dismissTheProgress();
                    toastMsg("请检查网络连接");
                }
            });
        }
    }
    
    @OnClick({R.id.resetSubmit })
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.resetSubmit:
                changePassword();
                break;
        }
    }
}
