/*
 * Shows one chat group's details loaded from the server, and lets the user view its members,
 * invite friends, or leave or dissolve the group. onCreate reads groupId from the intent, then
 * getGroupInfo posts it with the current userId and, on success, fills the views, stores founderId
 * and reveals the content container. founderId, compared with the current user, picks both the
 * button label and which request runs once the dialog is confirmed: setGroupInvalid for the
 * founder, awayGroup for anyone else. Both of those, on success, start MainActivity and call exit2
 * on the application.
 */
package com.community.cpstream.community.im.acticity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.activity.MainActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.bean.GroupInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.view.CircleImageView;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class GroupInfoActivity extends BaseActivity{

    @ViewInject(R.id.groupInfoIcon)
    private CircleImageView groupInfoIcon;
    @ViewInject(R.id.groupInfoName)
    private TextView groupInfoName;
    @ViewInject(R.id.groupInfoNum)
    private TextView groupInfoNum;
    @ViewInject(R.id.SeeMember)
    private TextView SeeMember;
    @ViewInject(R.id.inviteFriends)
    private TextView inviteFriends;
    @ViewInject(R.id.awayGroup)
    private Button awayGroup;
    @ViewInject(R.id.groupInfoLinear)
    private LinearLayout groupInfoLinear;

    /**
     * Kept as a field so the confirm listener built inside onClick can dismiss the dialog it
     * belongs to; it is assigned before that listener can fire.
     */
    private Dialog deleDialog = null;
    /**
     * Stays 0 until initData reads the intent extra; every request sends it as a query string.
     */
    private long groupId = 0;
    /**
     * Set from the group-info response; until that arrives, the founder checks in onClick compare
     * the user against this initial value.
     */
    private String founderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_group_info);
        setTitleText("群信息");
        // initData must run first, because getGroupInfo reads groupId when it builds its query.
        initData();
        getGroupInfo();
    }

    @Override
    public void initData() {
        // Callers must put a long "groupId" in the extras; getExtras() returns null when no extras
        // were set, and getLong returns 0 for a missing key.
        groupId = getIntent().getExtras().getLong("groupId");
    }

    private void getGroupInfo(){
        // Declared final because the anonymous callback reads it to decide whether the current
        // user founded the group.
        final String userId = CommunityApplication.getInstance().getUserInfo().getUserId();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId",userId);
        params.addQueryStringParameter("groupId",groupId + "");
        // Each of the two callbacks dismisses this progress indicator before doing anything else.
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/getGroupInfo", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("群资料", responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    // The group fields sit under the envelope's "data" key; that object is
                    // serialized again and bound to GroupInfo by fastjson.
                    JSONObject jsonObject = JSON.parseObject(responseInfo.result);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    GroupInfo groupInfo = JSON.parseObject(dataObject.toString(),GroupInfo.class);
                    groupInfoName.setText(groupInfo.getGroupName());
                    CommunityApplication.getInstance().getBitmapUtils().display(groupInfoIcon,groupInfo.getIcon());
                    groupInfoNum.setText("人数：" + groupInfo.getPeoNum()+"人");
                    founderId = groupInfo.getFounderId();
                    // The founder gets the dissolve label and everyone else the leave label;
                    // onClick repeats the same comparison to pick the request.
                    if(userId.equals(founderId)){
                        awayGroup.setText("解散该群");
                    }else {
                        awayGroup.setText("退出该群");
                    }
                    // The container is made visible only here, after a successful load.
                    groupInfoLinear.setVisibility(View.VISIBLE);
                }else {
                    httpToast(responseInfo.result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * Posts the dissolve request for groupId. On success it opens MainActivity and calls exit2;
     * httpToast then shows the server's message whether or not the call succeeded.
     */
    private void setGroupInvalid(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("groupId",groupId + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/setGroupInvalid", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("解散群",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    startActivity(GroupInfoActivity.this,MainActivity.class,null);
                    CommunityApplication.getInstance().exit2();
                }
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * Posts the leave request for groupId, with the same success path as setGroupInvalid: open
     * MainActivity, call exit2, then show the server's message.
     */
    private void awayGroup(){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("groupId",groupId + "");
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/awayGroup", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissTheProgress();
                logMsg("解散群",responseInfo.result);
                if(isSuccess(responseInfo.result)){
                    startActivity(GroupInfoActivity.this,MainActivity.class,null);
                    CommunityApplication.getInstance().exit2();
                }
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }

    /**
     * MemberActivity reads "type" and "groupId": type 1 lists the group's members, type 2 lists
     * friends for inviting.
     */
    @OnClick({R.id.SeeMember, R.id.awayGroup,R.id.inviteFriends})
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.SeeMember:
                bundle.putInt("type",1);
                bundle.putLong("groupId",groupId);
                startActivity(this,MemberActivity.class,bundle);
                break;
            case R.id.inviteFriends:
                bundle.putInt("type",2);
                bundle.putLong("groupId",groupId);
                startActivity(this,MemberActivity.class,bundle);
                break;
            // The founder check runs twice: here to word the prompt, and again inside the listener
            // to choose the request, so both use founderId as it stands at that moment.
            case R.id.awayGroup:
                String msg = "";
                String userId = CommunityApplication.getInstance().getUserInfo().getUserId();
                if(userId.equals(founderId)){
                    msg = "确定要解散该群？";
                }else {
                    msg = "确定要退出该群？";
                }
                deleDialog = RemindDialog.showRemindDialog(this, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the request starts, so the progress
                        // indicator shown by either request is not covered by it.
                        deleDialog.dismiss();
                        String userId = CommunityApplication.getInstance().getUserInfo().getUserId();
                        if(userId.equals(founderId)){
                            setGroupInvalid();
                        }else {
                            awayGroup();
                        }
                    }
                });
                break;
        }
    }


}
