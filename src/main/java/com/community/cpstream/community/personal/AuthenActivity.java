/*
 * Submits an owner verification for one community. onCreate reads the community from the
 * "communityInfo" extra, which must be present, and shows its name. The submit button trims and
 * validates the name, ID-card number and room number. Only when all three pass are they sent with
 * the user id and community id. A success reply reopens MyCommunity and closes this screen.
 */
package com.community.cpstream.community.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.CommunityInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 业主认证：在当前小区提交姓名、身份证号和房号，认证成功后回到重新加载的我的小区
 */
public class AuthenActivity extends BaseActivity {

    @ViewInject(R.id.authenCommName)
    private TextView authenCommName;
    @ViewInject(R.id.authenName)
    private EditText authenName;
    @ViewInject(R.id.authenIdCard)
    private EditText authenIdCard;
    @ViewInject(R.id.authenRoom)
    private EditText authenRoom;

    /**
     * Set once in onCreate and reused for commId when submitting.
     */
    private CommunityInfo communityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen);
        setTitleText("业主认证");
        communityInfo = (CommunityInfo) getIntent().getSerializableExtra("communityInfo");
        authenCommName.setText(communityInfo.getCommName());
    }

    @OnClick(R.id.authenSubmit)
    public void onClick(View view) {
        String name = authenName.getText().toString().trim();
        String idCard = authenIdCard.getText().toString().trim();
        String room = authenRoom.getText().toString().trim();
        // Checks run in order and only the first failing one is shown.
        if (TextUtils.isEmpty(name)) {
            toastMsg("请输入真实姓名");
        } else if (!idCard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            toastMsg("请输入正确的身份证号");
        } else if (TextUtils.isEmpty(room)) {
            toastMsg("请输入房号");
        } else {
            authentication(name, idCard, room);
        }
    }

    private void authentication(String name, String idCard, String room) {
        RequestParams params = new RequestParams();
        // Every field goes into the query string, which HttpUtil encodes as UTF-8, so non-ASCII
        // names are kept intact.
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("commId", communityInfo.getCommId());
        params.addQueryStringParameter("name", name);
        params.addQueryStringParameter("idCard", idCard);
        params.addQueryStringParameter("room", room);
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/app/authentication", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                logMsg("业主认证", responseInfo.result);
                dismissTheProgress();
                // The server's message is shown for both success and failure replies.
                httpToast(responseInfo.result);
                if (isSuccess(responseInfo.result)) {
                    // 关掉旧的我的小区并重新打开，显示认证后的状态
                    Intent intent = new Intent(AuthenActivity.this, MyCommunity.class);
                    // CLEAR_TOP finishes every activity above an existing MyCommunity in the task;
                    // if there is none, a new one simply starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("网络异常，请稍后再试");
            }
        });
    }
}
