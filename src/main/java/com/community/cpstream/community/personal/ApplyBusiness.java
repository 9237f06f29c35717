/*
 * Collects a merchant application (name, phone, address, description), checks it locally and POSTs
 * it with the current user id. On submit, validation runs first and stops at the first empty or
 * malformed field with a toast. Only then does the progress dialog open and the request go out. If
 * the server reply passes isSuccess the screen finishes; otherwise the form stays filled for
 * another try.
 */
package com.community.cpstream.community.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.CommonUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ApplyBusiness extends BaseActivity {
    @ViewInject(R.id.applyAddress)
    private EditText applyAddress;

    @ViewInject(R.id.applyPhone)
    private  EditText applyPhone;

    @ViewInject(R.id.applyName)
    private EditText applyName;

    @ViewInject(R.id.applyDescraption)
    private EditText applyDescraption;

    @ViewInject(R.id.applySubmit)
    private Button submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_business);
         setTitleText("申请商家");
    }

    @OnClick(R.id.applySubmit)
    public void onClick(View v){
        submitApply();
    }

    /**
     * Checks run in a fixed order: name, phone presence, phone format via
     * CommonUtil.isMobileNumber, then address. The description is never checked and may be empty.
     * With an empty name and a malformed phone, only the name message appears, because each
     * failure returns at once.
     */
    private void submitApply() {
        String name=applyName.getText().toString();
        String phone=applyPhone.getText().toString();
        String address=applyAddress.getText().toString();
        String descraption= applyDescraption.getText().toString();
        if(TextUtils.isEmpty(name)){
            toastMsg("姓名不能为空");
            return;
        }
        if(TextUtils.isEmpty(phone)){
            toastMsg("手机号不能为空");
            return;
        }
        if(!CommonUtil.isMobileNumber(phone)){
            toastMsg("请输入正确的电话号码");
            return;
        }
        if(TextUtils.isEmpty(address)){
            toastMsg("地址不能为空");
            return;
        }

        RequestParams params=new RequestParams();
        // Reads the user id from the application's user info without a check, so a stored user is
        // required.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("name",name);
        params.addQueryStringParameter("phone",phone);
        params.addQueryStringParameter("address",address);
        // The description is sent under the query key descrition.
        params.addQueryStringParameter("descrition",descraption);
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/ApplyBusiness", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("提交商家入驻申请",responseInfo.result);
                dismissTheProgress();
                // httpToast gets the raw reply before the success check, so it runs whether or not
                // the server accepted the application.
                httpToast(responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    // Only an accepted application closes the screen; a rejected one keeps the
                    // entered values.
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only closes the progress dialog, and the form stays as it was.
                dismissTheProgress();
            }
        });
    }
}
