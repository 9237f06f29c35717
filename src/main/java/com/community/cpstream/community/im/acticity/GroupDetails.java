/*
 * Shows a group's details and lets the user ask to join it. initData fills the name, member count
 * and creation time from the GroupInfo passed in the Intent so the screen has content at once;
 * getGroupInfo then fetches fresh data, overwrites those views, loads the icon and shows the join
 * button only when the reply says the user is not a member. The join button posts a join request,
 * and the member entry opens MemberActivity with the group id.
 */
package com.community.cpstream.community.im.acticity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.community.cpstream.community.view.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Describe:    群详情界面
 */
public class GroupDetails extends BaseActivity {
    @ViewInject(R.id.groupIcon)
    private CircleImageView groupIcon;
    @ViewInject(R.id.groupName)
    private TextView groupName;
    @ViewInject(R.id.groupNum)
    private TextView groupNum;
    @ViewInject(R.id.groupDate)
    private TextView groupDate;
    @ViewInject(R.id.groupSeeMem)
    private TextView groupSeeMem;
    @ViewInject(R.id.groupApplyAdd)
    private Button groupApplyAdd;

    /**
     * Set from the "groupInfo" Intent extra; both requests and the member bundle read its group
     * id. The server reply is parsed into a local variable, so this field keeps the Intent's copy.
     */
    private GroupInfo groupInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        setTitleText("群信息");

        // initData must run first because getGroupInfo reads the group id from the field it sets.
        initData();
        getGroupInfo();
    }

    @Override
    public void initData() {
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        groupName.setText(groupInfo.getGroupName());
        // The fetched reply later replaces this text with a different label, so the two can
        // briefly differ on screen.
        groupNum.setText("已加入：" + groupInfo.getPeoNum() + "人");
        groupDate.setText(TimeUtil.getTime(groupInfo.getAddTime()));
    }

    /**
     * 申请加群
     */
    private void post(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("groupId", groupInfo.getGroupId());

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(
                "http://app.community.example:8080/community/im/applyAddGroup",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        logMsg("申请加群",responseInfo.result);
                        // The join result is shown only as a toast; the join button stays as it
                        // was.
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

    /**
     * 获取群资料
     */
    private void getGroupInfo(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("groupId", groupInfo.getGroupId());

        showDefaulProgress(this);
        HttpUtil.getInstance(this).post(
                "http://app.community.example:8080/community/im/getGroupInfo",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Dismissed before parsing, so the indicator closes even when the reply
                        // fails isSuccess.
                        dismissTheProgress();
                        logMsg("群资料",responseInfo.result);

                        if(isSuccess(responseInfo.result)){
                            // The reply is parsed twice: first as a generic object, then its
                            // "data" object is turned back into text and mapped to GroupInfo.
                            GroupInfo groupInfo = JSON.parseObject(JSON.parseObject(responseInfo.result).getJSONObject("data").toString(),GroupInfo.class);
                            CommunityApplication.getInstance().getBitmapUtils().display(groupIcon,groupInfo.getIcon());
                            groupName.setText(groupInfo.getGroupName());
                            groupNum.setText("人数：" + groupInfo.getPeoNum() + "人");
                            groupDate.setText(TimeUtil.getTime(groupInfo.getAddTime()));

                            // Any isMember value above 0 hides the join button; 0 or a negative
                            // value shows it.
                            if(groupInfo.getIsMember() > 0){//用户已经是群成员
                                groupApplyAdd.setVisibility(View.GONE);
                            }else{
                                groupApplyAdd.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissTheProgress();
                        toastMsg("请检查网络连接");
                    }
                });
    }

    @OnClick({R.id.groupSeeMem,R.id.groupApplyAdd})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.groupSeeMem://查看成员
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                // The string id is converted with Long.valueOf, so a non-numeric id throws
                // NumberFormatException here.
                bundle.putLong("groupId",Long.valueOf(groupInfo.getGroupId()));
                startActivity(this,MemberActivity.class,bundle);
                break;
            case R.id.groupApplyAdd://申请加群
                post();
                break;
        }
    }
}
