/*
 * Shows one friend-request or group message, received as a serialized MsgInfo under "msgInfo", and
 * sends the user's agree or refuse choice. onCreate titles the screen from the message type and
 * shows the buttons only when the status is 1. onClick routes by type: 2 goes to applyMsg, 3 to
 * applyGroupMsg, and anything else to agreeAddGroup. Each method posts the same five parameters to
 * its own endpoint, with AGREE or REFUSE as "type", and finishes the screen when isSuccess passes.
 */
package com.community.cpstream.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.cpstream.community.R;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.bean.MsgInfo;
import com.community.cpstream.community.mvp.model.http.HttpUtil;
import com.community.cpstream.community.util.TimeUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * @Description: 申请验证详情
 * @package: com.community.cpstream.community.activity
 */
public class MessageDetail extends BaseActivity
{

    @ViewInject(R.id.msgDetailTitle)
    private TextView title;
    @ViewInject(R.id.msgDetailDate)
    private TextView date;
    @ViewInject(R.id.msgDetailContent)
    private TextView content;

    @ViewInject(R.id.applyLinear)
    private LinearLayout applyLinear;
    @ViewInject(R.id.applyRefuse)
    private Button       applyRefuse;
    @ViewInject(R.id.applyAgree)
    private Button       applyAgree;

    private MsgInfo msgInfo = null;
    /**
     * Sent as the "type" parameter: 1 agrees, 2 refuses.
     */
    private final int AGREE = 1;
    private final int REFUSE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        // The "msgInfo" extra must be present, because every later step reads from this object;
        // MessageActivity supplies it for message types above 1.
        msgInfo = ( MsgInfo ) getIntent().getSerializableExtra("msgInfo");
        // Only type 2 gets the friend-request title; every other type gets the group-invitation
        // title.
        if (msgInfo.getType() == 2)
        {
            setTitleText("好友申请");
        }
        else
        {
            setTitleText("群邀请");
        }

        // The agree and refuse buttons appear only for status 1; any other status leaves the
        // message read-only.
        if (msgInfo.getStatus() == 1)
        {
            applyLinear.setVisibility(View.VISIBLE);
        }
        else
        {
            applyLinear.setVisibility(View.GONE);
        }
        title.setText(msgInfo.getTitle());
        // The stored time goes through TimeUtil.getTime for display.
        date.setText(TimeUtil.getTime(msgInfo.getTime()));
        content.setText(msgInfo.getContent());
    }

    /**
     * 好友申请
     * @param type
     *        1--同意  2--拒绝
     */
    private void applyMsg(int type)
    {
        // Sends the same five parameters as the two group methods, including groupId, even for a
        // friend request.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId"      , CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("friendId"    , msgInfo.getSenderId());
        params.addQueryStringParameter("groupId"     , msgInfo.getGroupId());
        params.addQueryStringParameter("msgId"       , msgInfo.getMsgId());
        params.addQueryStringParameter("type"        , type + "");
        logMsg("处理好友申请", params.getQueryStringParams());
        showDefaulProgress(this);
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/addFriends", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                dismissTheProgress();
                logMsg("处理好友申请", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    // On success the screen finishes, but httpToast still runs afterwards, so the
                    // server's message is shown on both outcomes.
                    finish();
                }
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
    /**
     * 处理邀请加群
     * @param type
     *        1--同意  2--拒绝
     */
    private void applyGroupMsg(int type)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId"      , CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("friendId"    , msgInfo.getSenderId());
        params.addQueryStringParameter("groupId"     , msgInfo.getGroupId());
        params.addQueryStringParameter("msgId"       , msgInfo.getMsgId());
        params.addQueryStringParameter("type"        , type + "");
        showDefaulProgress(this);
        // Same parameters as applyMsg, posted to the group-invitation endpoint.
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/handingInviteMsg", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                dismissTheProgress();
                logMsg("处理邀请加群申请", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    finish();
                }
                httpToast(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }
    /**
     * 处理加群申请
     * @param type
     *         1--同意  2--拒绝
     */
    private void agreeAddGroup(int type)
    {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId"      , CommunityApplication.getInstance().getUserInfo().getUserId());
        params.addQueryStringParameter("friendId"    , msgInfo.getSenderId());
        params.addQueryStringParameter("groupId"     , msgInfo.getGroupId());
        params.addQueryStringParameter("msgId"       , msgInfo.getMsgId());
        params.addQueryStringParameter("type"        , type + "");
        showDefaulProgress(this);
        // Used for every type other than 2 and 3. Here the toast comes before the success check
        // rather than after it.
        HttpUtil.getInstance(this).post("http://app.community.example:8080/community/im/agreedAddGroupApply", params, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                dismissTheProgress();
                httpToast(responseInfo.result);
                logMsg("处理加群申请", responseInfo.result);
                if (isSuccess(responseInfo.result))
                {
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                dismissTheProgress();
                toastMsg("请检查网络连接");
            }
        });
    }


    /**
     * Both buttons share one method, and only one request is sent per tap.
     */
    @OnClick({R.id.applyRefuse, R.id.applyAgree})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.applyRefuse:
                // The refuse branch routes by type exactly like the agree branch and differs only
                // in sending REFUSE.
                if (msgInfo.getType() == 2)
                {
                    applyMsg(REFUSE);
                }
                else if (msgInfo.getType() == 3)
                {
                    applyGroupMsg(REFUSE);
                }
                else
                {
                    agreeAddGroup(REFUSE);
                }
                break;
            case R.id.applyAgree:
                // Logs the type before routing, so the log shows which endpoint an agree tap
                // chose.
                logMsg("msgInfo.getType()", msgInfo.getType());
                if (msgInfo.getType() == 2)
                {
                    applyMsg(AGREE);

                }
                else if (msgInfo.getType() == 3)
                {
                    applyGroupMsg(AGREE);
                }
                else
                {
                    agreeAddGroup(AGREE);
                }
                break;
            default:
                break;
        }
    }
}
