/*
 * Lets the user send a feedback message. A click on the submit button calls post, which checks
 * that the text is not empty and posts it with the current user's id to the feedback endpoint. The
 * screen closes only when the response reports success. A progress indicator is shown before the
 * request and dismissed in both the success and the failure callback.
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OpinionActivity extends BaseActivity {

    @ViewInject(R.id.opinionContent) private EditText opinionContent;
    @ViewInject(R.id.opinionSubmit) private Button opinionSubmit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        setTitleText("意见建议");
    }

    /**
     * Reads the field at click time. An empty field stops here with a toast and sends no request.
     * TextUtils.isEmpty counts a string of only spaces as non-empty, so such text is sent.
     */
    private void post(){
        String  content=opinionContent.getText().toString();
        if(TextUtils.isEmpty(content)){
            toastMsg("内容不能为空");
            return;
        }
        RequestParams params=new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("content", content);
        showDefaulProgress(this);
        // On failure a network toast is shown and the screen stays open. The typed text is not
        // cleared, so the user can submit again.
        HttpUtil.getInstance(this).post("http://app.example:8080/community/app/Opinion", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("提交意见建议",responseInfo.result);
                dismissTheProgress();
                httpToast(responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
    @OnClick(R.id.opinionSubmit) public void onClick(View view){
        post();
    }
}
