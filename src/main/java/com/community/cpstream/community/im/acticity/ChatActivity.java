/*
 * Chat screen for one JMessage conversation, either single or group, chosen by intent extras.
 * initData finds or creates the conversation, registers this activity for SDK message events,
 * loads the stored history into the list the inner adapter draws, and restores a draft. Sent text
 * is added to that list before sending and removed if the send callback reports failure. Incoming
 * MessageEvents for this conversation are appended on the main thread. Red packets are ordinary
 * text messages marked by a prefix. When the screen finishes, the draft is posted on the SDK
 * EventBus, and the event receiver is unregistered in onDestroy.
 */
package com.community.cpstream.community.im.acticity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.community.cpstream.community.R;
import com.community.cpstream.community.activity.BaseActivity;
import com.community.cpstream.community.application.CommunityApplication;
import com.community.cpstream.community.im.entity.Event;
import com.community.cpstream.community.im.tools.HandleResponseCode;
import com.community.cpstream.community.util.TimeUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 单聊 / 群聊界面
 * extras：isGroup；群聊 groupId，单聊 targetId + targetAppKey；draft 草稿；name 标题（可无）
 */
public class ChatActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 红包消息的文字前缀 */
    private static final String HB_PREFIX = "[红包]";
    /**
     * Only a RESULT_OK reply carrying this code sends a red packet message.
     */
    private static final int REQUEST_CODE_HB = 1;

    @ViewInject(R.id.chatListView)
    private ListView chatListView;
    @ViewInject(R.id.chatEdit)
    private EditText chatEdit;

    private boolean isGroup = false;
    private long groupId = 0;
    private String title = "";
    /**
     * Stays null when the SDK can neither find nor create the conversation. onPause checks for
     * that case.
     */
    private Conversation conv = null;
    /**
     * The exact list returned by getAllMessage, read live by the adapter. Every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<Message> list = null;
    private ChatAdapter chatAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initData();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // When the extra is missing, the default false means single chat.
        isGroup = intent.getBooleanExtra(CommunityApplication.IS_GROUP, false);
        if (isGroup) {
            // A missing group id becomes 0.
            groupId = intent.getLongExtra(CommunityApplication.GROUP_ID, 0);
            conv = JMessageClient.getGroupConversation(groupId);
            if (conv == null) {
                conv = Conversation.createGroupConversation(groupId);
            }
        } else {
            String targetId = intent.getStringExtra(CommunityApplication.TARGET_ID);
            String targetAppKey = intent.getStringExtra(CommunityApplication.TARGET_APP_KEY);
            conv = JMessageClient.getSingleConversation(targetId, targetAppKey);
            if (conv == null) {
                conv = Conversation.createSingleConversation(targetId, targetAppKey);
            }
        }
        // The early return also skips event registration, so a screen that is finishing receives
        // no message events.
        if (conv == null) {
            toastMsg("聊天未登录，请重新登录");
            finish();
            return;
        }
        // Registering is what makes the SDK call onEventMainThread. The matching unregister is in
        // onDestroy.
        JMessageClient.registerEventReceiver(this);

        String name = intent.getStringExtra(CommunityApplication.NAME);
        // Falls back to the conversation's own title when no name extra is given. In a single chat
        // the adapter also shows this title as the sender of incoming messages.
        title = TextUtils.isEmpty(name) ? conv.getTitle() : name;
        setTitleText(title);
        if (isGroup) {
            setRightText("群信息");
            setRightClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("groupId", groupId);
                    startActivity(ChatActivity.this, GroupInfoActivity.class, bundle);
                }
            });
        }

        list = conv.getAllMessage();
        // Opening the screen marks all history as read. Messages that arrive while it is open are
        // reset again in onEventMainThread.
        conv.resetUnreadCount();
        chatAdapter = new ChatAdapter();
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnItemClickListener(this);
        // Jumps to the newest message at index size - 1.
        chatListView.setSelection(list.size() - 1);

        String draft = intent.getStringExtra(CommunityApplication.DRAFT);
        if (!TextUtils.isEmpty(draft)) {
            chatEdit.setText(draft);
            // Puts the cursor after the restored draft, so typing continues at its end.
            chatEdit.setSelection(draft.length());
        }
    }

    @OnClick({R.id.chatSend, R.id.chatHb})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chatSend:
                String text = chatEdit.getText().toString();
                // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(text.trim())) {
                    toastMsg("请输入消息内容");
                } else {
                    sendText(text);
                    // Cleared as soon as the message is queued, before the send result is known.
                    chatEdit.setText("");
                }
                break;
            case R.id.chatHb://发红包
                startActivityForResult(new Intent(this, EditHbActivity.class), REQUEST_CODE_HB);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_HB && resultCode == RESULT_OK) {
            // The returned data is ignored. A fixed greeting is sent with the prefix so that isHb
            // recognises it in the list.
            sendText(HB_PREFIX + "恭喜发财，大吉大利");
        }
    }

    /**
     * 发送文字消息：先显示在列表中，发送失败时移除
     */
    private void sendText(String text) {
        final Message msg = conv.createSendTextMessage(text);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // Any non-zero status is a failure: the entry added by addMessage is removed and
                // HandleResponseCode shows the error. The list is redrawn in both cases so the
                // message's new state appears.
                if (status != 0) {
                    list.remove(msg);
                    HandleResponseCode.onHandle(ChatActivity.this, status, false);
                }
                chatAdapter.notifyDataSetChanged();
            }
        });
        // Added before sendMessage, so if the same message later arrives as an event, the contains
        // check in onEventMainThread skips it.
        addMessage(msg);
        JMessageClient.sendMessage(msg);
    }

    private void addMessage(Message msg) {
        list.add(msg);
        chatAdapter.notifyDataSetChanged();
        // Keeps the newest message in view after each append.
        chatListView.setSelection(list.size() - 1);
    }

    /**
     * 收到本会话的消息时加入列表；本界面发出的消息已在列表中，不再加入
     */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event.getMessage();
        // Drops messages for other conversations, as well as any message object that is already
        // shown.
        if (!isThisConversation(msg) || list.contains(msg)) {
            return;
        }
        addMessage(msg);
        conv.resetUnreadCount();
    }

    private boolean isThisConversation(Message msg) {
        // A group message matches only if this screen is a group chat with the same group id; for
        // example, a screen for group 42 ignores messages for group 43.
        if (msg.getTargetType() == ConversationType.group) {
            return isGroup && ((GroupInfo) msg.getTargetInfo()).getGroupID() == groupId;
        }
        // Any non-group message matches only a single chat whose target id equals the user name in
        // the message's target info.
        return !isGroup && conv.getTargetId().equals(((UserInfo) msg.getTargetInfo()).getUserName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the list directly, because the adapter maps row N to list element
        // N.
        if (isHb(list.get(position))) {
            startActivity(this, OpenHbActivity.class, null);
        }
    }

    private boolean isHb(Message msg) {
        // A message counts as a red packet only by its text prefix; for example, "[红包]恭喜发财，大吉大利"
        // matches and "红包" without brackets does not.
        return msg.getContent().getText().startsWith(HB_PREFIX);
    }

    /**
     * 离开时把会话和草稿告诉会话列表
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Runs only when the activity is really finishing, not when it is just covered by another
        // screen, and only when a conversation was set up.
        if (isFinishing() && conv != null) {
            String draft = chatEdit.getText().toString();
            EventBus bus = EventBus.getDefault();
            if (isGroup) {
                // A group draft is keyed by group id alone.
                bus.post(new Event.DraftEvent(groupId, draft));
            } else {
                // A single chat first posts the target and app key, then the draft keyed by both.
                bus.post(new Event.StringEvent(conv.getTargetId(), conv.getTargetAppKey()));
                bus.post(new Event.DraftEvent(conv.getTargetId(), conv.getTargetAppKey(), draft));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no further events reach a screen being destroyed.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    private class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Info info;
            if (convertView == null) {
                // Each row view is inflated once and its three TextViews are cached in the tag, so
                // recycled rows skip findViewById.
                convertView = getLayoutInflater().inflate(R.layout.item_chat_msg, null);
                info = new Info();
                info.name = (TextView) convertView.findViewById(R.id.chatMsgName);
                info.time = (TextView) convertView.findViewById(R.id.chatMsgTime);
                info.content = (TextView) convertView.findViewById(R.id.chatMsgContent);
                convertView.setTag(info);
            } else {
                info = (Info) convertView.getTag();
            }
            Message msg = list.get(position);
            boolean isSend = msg.getDirect() == MessageDirect.send;
            ((LinearLayout) convertView).setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
            if (isSend) {
                info.name.setText("我");
            } else {
                // A group chat shows the sender's user name. A single chat has only one other
                // party, so it reuses the screen title.
                info.name.setText(isGroup ? msg.getFromUser().getUserName() : title);
            }
            // A create time of 0 or less shows an empty time instead of a formatted one.
            info.time.setText(msg.getCreateTime() > 0 ? TimeUtil.getTime(msg.getCreateTime()) : "");
            if (isHb(msg)) {
                info.content.setText(msg.getContent().getText() + "\n点击领取红包");
                info.content.setTextColor(Color.RED);
            } else {
                info.content.setText(msg.getContent().getText());
                // The normal colour is set again because a recycled row may still be red from a
                // red packet message.
                info.content.setTextColor(getResources().getColor(R.color.text_color));
            }
            return convertView;
        }

        class Info {
            TextView name;
            TextView time;
            TextView content;
        }
    }
}
