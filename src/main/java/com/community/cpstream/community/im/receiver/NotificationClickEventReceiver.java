/*
 * Opens ChatActivity when the user taps a chat notification. The constructor registers the object
 * with JMessageClient, and that registration is how onEvent receives NotificationClickEvent. A
 * group message passes the group id. Any other message passes the sender's user name and app key.
 */
package com.community.cpstream.community.im.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.acticity.ChatActivity;

/**
 * 点击聊天通知栏消息时，打开对应的单聊或群聊界面
 */
public class NotificationClickEventReceiver {

    private final Context mContext;

    public NotificationClickEventReceiver(Context context) {
        mContext = context;
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * A null message opens nothing; every target type other than group goes to the single-chat
     * branch, which casts the target to UserInfo.
     */
    public void onEvent(NotificationClickEvent notificationClickEvent) {
        Message msg = notificationClickEvent.getMessage();
        if (msg == null) {
            return;
        }
        Intent intent = new Intent(mContext, ChatActivity.class);
        if (msg.getTargetType() == ConversationType.group) {
            intent.putExtra(CommunityApplication.GROUP_ID, ((GroupInfo) msg.getTargetInfo()).getGroupID());
            intent.putExtra(CommunityApplication.IS_GROUP, true);
        } else {
            UserInfo userInfo = (UserInfo) msg.getTargetInfo();
            intent.putExtra(CommunityApplication.TARGET_ID, userInfo.getUserName());
            intent.putExtra(CommunityApplication.TARGET_APP_KEY, userInfo.getAppKey());
            intent.putExtra(CommunityApplication.IS_GROUP, false);
        }
        // Needed because mContext need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
