/*
 * Profile screen for one app user, received as a serialized bean.UserInfo. initData fills the
 * nick, sex, community, introduction and avatar. It hides the button row when the profile's userId
 * equals the logged-in user's. Add friend posts both ids to the server and only shows the reply.
 * Chat opens ChatActivity as a single conversation: the target id is the app user id, the app key
 * comes from the current JMessage login, and the title is the nick.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.UserInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户资料：加为好友、发消息
 * extra：userInfo（bean.UserInfo）
 */
public class PersonalInfo extends BaseActivity {

    @ViewInject(R.id.piHead)
    private CircleImageView piHead;
    @ViewInject(R.id.piNick)
    private TextView piNick;
    @ViewInject(R.id.piSex)
    private TextView piSex;
    @ViewInject(R.id.piCommunity)
    private TextView piCommunity;
    @ViewInject(R.id.piIntro)
    private TextView piIntro;
    @ViewInject(R.id.piBtnLinear)
    private LinearLayout piBtnLinear;

    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        setTitleText("个人资料");
        initData();
    }

    @Override
    public void initData() {
        // Expects the app's own bean.UserInfo under "userInfo", not the JMessage UserInfo type
        // used in ChatActivity.
        userInfo = (UserInfo) getIntent().getExtras().getSerializable("userInfo");

        piNick.setText(userInfo.getNick());
        // 性别："0" 男，"1" 女，其他未填
        piSex.setText("0".equals(userInfo.getSex()) ? "性别：男" : "1".equals(userInfo.getSex()) ? "性别：女" : "性别：");
        piCommunity.setText("小区：" + (userInfo.getCommunityName() == null ? "" : userInfo.getCommunityName()));
        piIntro.setText("简介：" + (userInfo.getIntroduction() == null ? "" : userInfo.getIntroduction()));
        // With an empty head the view keeps whatever image the layout sets.
        if (!TextUtils.isEmpty(userInfo.getHead())) {
            CommunityApplication.getInstance().getBitmapUtils().display(piHead, userInfo.getHead());
        }

        // 自己的资料不显示加好友和发消息
        String myId = CommunityApplication.getInstance().getUserInfo().getUserId();
        // When the logged-in id is null the buttons stay visible.
        if (myId != null && myId.equals(userInfo.getUserId())) {
            piBtnLinear.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.piAddFriend, R.id.piChat})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.piAddFriend:
                applyAddFriends();
                break;
            case R.id.piChat:
                // Fully qualified because bean.UserInfo already takes the simple name in this
                // file.
                cn.jpush.im.android.api.model.UserInfo myInfo = JMessageClient.getMyInfo();
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra(CommunityApplication.IS_GROUP, false);
                intent.putExtra(CommunityApplication.TARGET_ID, userInfo.getUserId());
                // When JMessage has no logged-in user, a null app key is passed, and ChatActivity
                // looks up the conversation with it.
                intent.putExtra(CommunityApplication.TARGET_APP_KEY, myInfo == null ? null : myInfo.getAppKey());
                intent.putExtra(CommunityApplication.NAME, userInfo.getNick());
                startActivity(intent);
                break;
        }
    }

    /**
     * 申请加为好友
     */
    private void applyAddFriends() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("friendId", userInfo.getUserId());
        // The progress is dismissed in both callbacks. The reply is only shown as a toast and
        // changes nothing on this screen.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/applyAddFriends", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("申请加好友", responseInfo.result);
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("网络连接失败");
            }
        });
    }
}
