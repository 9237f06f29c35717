/*
 * Collects a phone number and a self-introduction to sign the user up for the activity passed in
 * by the launching Intent, and posts them to one of two server endpoints chosen by the int "type"
 * extra. onCreate calls initData before wiring the submit button, so type and activityInfo are set
 * before any click reaches newApply or spaceApply. Both request methods follow the same path: show
 * progress, post the user id, activity id, phone and introduction, close the screen when isSuccess
 * accepts the reply, and pass the reply to httpToast.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.ActivityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Describe:    立即报名页面
 */
public class EnterActivity extends BaseActivity {
    @ViewInject(R.id.enterPhone)
    private EditText enterPhone;
    @ViewInject(R.id.enterIn)
    private EditText enterIn;
    @ViewInject(R.id.enterSubmit)
    private Button submit;

    /**
     * Read from the "activityInfo" Intent extra in initData; both request methods read its
     * activity id, so it must be set before submit is pressed.
     */
    private ActivityInfo activityInfo = null;
    /**
     * 1->最新活动
     * 2->空间活动
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        setTitleText("活动报名");

        initData();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = enterPhone.getText().toString();
                String introduction = enterIn.getText().toString();

                // The empty check must come first: substring(0,1) below would throw on an empty
                // string.
                if(TextUtils.isEmpty(phone)){
                    toastMsg("请输入手机号");
                    return;
                }

                // Only the first character is checked, so "1234" passes and "2380" is rejected;
                // length and the other characters are not checked.
                if(!phone.substring(0,1).equals("1")){
                    toastMsg("手机号格式不正确");
                    return;
                }

                // Type 1 goes to newApply; every other value, including 2 and the 0 a missing
                // extra gives, goes to spaceApply.
                if(type == 1){
                    newApply(phone,introduction);
                    return;
                }

                spaceApply(phone,introduction);
            }
        });
    }

    @Override
    public void initData() {
        // getInt returns 0 when the "type" key is absent, which routes submits to spaceApply.
        type = getIntent().getExtras().getInt("type");
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
    }

    /**
     * 空间活动报名
     * @param phone             报名的手机号
     * @param introduction      自我介绍
     */
    private void spaceApply(String phone,String introduction){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // This endpoint takes the activity id under "actiId", while newApply sends it under
        // "activityId"; in both the introduction text goes under "name".
        params.addQueryStringParameter("actiId", activityInfo.getActivityId());
        Log.e("info",activityInfo.getActivityId());
        params.addQueryStringParameter("phone",phone);
        params.addQueryStringParameter("name",introduction);

        // The progress shown here is dismissed in both callbacks, so each request ends with the
        // indicator closed.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(
                "http://app.community.example:8080/community/zone/applyActivity",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("自我介绍",responseInfo.result);
                        // On success the screen closes, but httpToast still runs with the same
                        // reply text whether or not isSuccess accepted it.
                        if(isSuccess(responseInfo.result)){
                            finish();
                        }
                        httpToast(responseInfo.result);
                        dismissTheProgress();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // No retry is made; the user sees a connection message and can press
                        // submit again.
                        dismissTheProgress();
                        toastMsg("请检查网络连接");
                    }
    });
    }

    /**
     * 最新活动的报名
     * @param phone             报名的手机号
     * @param introduction      自我介绍
     */
    private void newApply(String phone,String introduction){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        // Same parameters as spaceApply apart from the activity id key and the endpoint.
        params.addQueryStringParameter("activityId", activityInfo.getActivityId());
        Log.e("info",activityInfo.getActivityId());
        params.addQueryStringParameter("phone",phone);
        params.addQueryStringParameter("name",introduction);

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(
                "http://app.community.example:8080/community/app/ActivityEnterName",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("最新活动报名",responseInfo.result);
                        if(isSuccess(responseInfo.result)){
                            finish();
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
