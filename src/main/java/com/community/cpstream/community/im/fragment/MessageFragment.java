/*
 * Shows the recent-conversation list kept by JMessageClient and keeps it current as IM events
 * arrive. initData loads the SDK's conversation list into the data field and a
 * ConversationListAdapter, and the click handlers look up conversations in data by row position.
 * onEvent receives incoming messages on a background thread and moves their conversation to the
 * top through refreshData, which switches to the UI thread. The onEventMainThread overloads add or
 * remove conversations and store or clear drafts. Tapping a row opens ChatActivity with the target
 * and its draft, and a long press asks for confirmation, then deletes the conversation from the
 * SDK and, on success, from data.
 */
package com.community.cpstream.community.im.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;

import com.community.cpstream.community.R;
import com.community.cpstream.community.fragment.BaseFragment;
import com.community.cpstream.community.im.acticity.ChatActivity;
import com.community.cpstream.community.im.adapter.ConversationListAdapter;
import com.community.cpstream.community.im.entity.Event;
import com.community.cpstream.community.im.tools.HandleResponseCode;
import com.community.cpstream.community.view.RemindDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 此类用来显示消息界面ListView（最近会话列表）
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

    /**
     * Static reference that getInstance creates lazily; onCreateView replaces it with whichever
     * instance most recently built its view, so it also covers instances not created through
     * getInstance.
     */
    public static MessageFragment messageFragment = null;
    @ViewInject(R.id.msgListview)
    private ListView listView;
    private ConversationListAdapter adapter = null;
    /**
     * List returned by getConversationList and passed to the adapter; the click and long-click
     * handlers index it by row position, which relies on its order matching the adapter's rows.
     */
    private List<Conversation> data = null;
    /**
     * Kept in a field so the dialog's own confirm listener can dismiss it; it is assigned when the
     * dialog is shown, before the listener can run.
     */
    private Dialog dialog = null;

    public static MessageFragment getInstance() {
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        return messageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 注册 JMessage 事件
         */
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, null);
        ViewUtils.inject(this, view);
        messageFragment = this;
        // initData uses listView, so it must run after ViewUtils.inject has filled the annotated
        // fields.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from onCreateView after injection; calling it again replaces both data and the
     * adapter with fresh objects built from the SDK's current list and the screen density.
     */
    public void initData() {
        /*
         * 返回当前最近聊天会话列表
         */
        data = JMessageClient.getConversationList();
        adapter = new ConversationListAdapter(getActivity(), data, mDensityDpi);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * 将该会话移到列表顶部
     * @param conv
     */
    public void refreshData(final Conversation conv){
        // Posted to the UI thread because onEvent calls this from a background thread while the
        // adapter drives the list view; getActivity() must be non-null, so the fragment has to be
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setToTop(conv);
            }
        });
        logMsg("刷新数据", "refreshData");
    }

    /**
     * 收到消息时由 SDK 抛出此事件
     * 该事件回调是在子线程。如需对 UI 操作需自行切换到主线程。
     */
    public void onEvent(MessageEvent event) {
        // A group message looks up its group conversation and moves it up; any other target type
        // is handled as a single chat keyed by the target user's name and app key, and it is moved
        // up only when the SDK returns a conversation for that pair.
        Conversation conv = null;
        Message msg = event.getMessage();
        Log.d("msg", "收到消息：msg = " + msg.toString());
        /**
         * 需要处理不同的消息，首先需要判断是单聊还是群聊，在做相应处理
         */

        ConversationType convType = null;
        final UserInfo userInfo;
        String targetID = null;
        String appKey = null;
        convType = msg.getTargetType();
        if (convType == ConversationType.group) {
            // The target info is cast to GroupInfo only in this branch, where the target type is
            // group.
            long groupID = ((GroupInfo) msg.getTargetInfo()).getGroupID();
            conv = JMessageClient.getGroupConversation(groupID);
            refreshData(conv);
        }else {
            userInfo = (UserInfo) msg.getTargetInfo();
            targetID = userInfo.getUserName();
            appKey = userInfo.getAppKey();
            conv = JMessageClient.getSingleConversation(targetID, appKey);
            if (conv != null) {
                /**
                 * 获取用户头像
                 */
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The avatar is requested only when the user has a non-empty avatar value,
                        // and the request is started from the UI thread.
                        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                            userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                                @Override
                                public void gotResult(int status, String desc, Bitmap bitmap) {
                                    // Status 0 means the bitmap was obtained, so the rows are
                                    // redrawn to show it; any other status is passed to
                                    // HandleResponseCode together with the activity.
                                    if (status == 0) {
                                        //更新最近聊天头像
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        HandleResponseCode.onHandle(getActivity(), status, false);
                                    }
                                }
                            });
                        }
                    }
                });
                // The conversation moves to the top right away, without waiting for the avatar
                // callback.
                refreshData(conv);
            }
        }
    }

    /**
     * 将对应的单聊会话加入列表
     * @param strEvent
     */
    public void onEventMainThread(Event.StringEvent strEvent) {
        // Following the EventBus onEventMainThread naming, this runs on the main thread, so the
        // adapter is changed directly; a target and app key with no existing single conversation
        // are ignored.
        Log.d("msg", "StringEvent execute");
        String targetId = strEvent.getTargetId();
        String appKey = strEvent.getAppKey();
        Conversation conv = JMessageClient.getSingleConversation(targetId, appKey);
        if (conv != null) {
            adapter.addNewConversation(conv);
        }
    }

    /**
     * 收到群组事件后，adapter会添加或删除对应的群会话
     * @param longEvent
     */
    public void onEventMainThread(Event.LongEvent longEvent) {
        // The group is added only when its conversation exists and the flag is true; in every
        // other case, including a true flag with no conversation found, the group ID is passed to
        // deleteConversation.
        long groupId= longEvent.getGroupId();
        Conversation conv = JMessageClient.getGroupConversation(groupId);
        if (conv != null && longEvent.getFlag()) {
            adapter.addNewConversation(conv);
        } else {
            adapter.deleteConversation(groupId);
        }
    }

    /**
     * 从单聊和群聊页面传来草稿，更新界面
     * @param draftEvent
     */
    public void onEventMainThread(Event.DraftEvent draftEvent) {
        String draft = draftEvent.getDraft();
        String targetId = draftEvent.getTargetId();
        String appKey = draftEvent.getAppKey();
        Conversation conv ;
        // A non-null target ID marks a single chat; otherwise the event's group ID is used.
        if (targetId != null) {
            conv = JMessageClient.getSingleConversation(targetId, appKey);
        } else {
            long groupId = draftEvent.getGroupId();
            conv = JMessageClient.getGroupConversation(groupId);
        }
        //更新草稿
        if (!TextUtils.isEmpty(draft)) {
            // The draft is stored under the conversation ID and the row is moved to the top, while
            // an empty or null draft only removes the stored entry.
            adapter.putDraftToMap(conv.getId(), draft);
            adapter.setToTop(conv);
        } else {
            //清除草稿记录，删除该conv的草稿
            adapter.delDraftFromMap(conv.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The row position is used as an index into data, so data must stay in the same order as
        // the adapter's rows.
        Conversation conv = data.get(position);
        if (conv != null) {
            /**
             * 如果该会话是单聊，传入的就是username
             */
            if (conv.getType() == ConversationType.group) {
                // Group chats pass isGroup, the group ID and any saved draft; the unread count is
                // not reset in this branch.
                long groupId = ((GroupInfo) conv.getTargetInfo()).getGroupID();
                logMsg("getGroupDescription", ((GroupInfo) conv.getTargetInfo()).getGroupDescription());
                intent.putExtra("isGroup", true);
                intent.putExtra("groupId", groupId);
                intent.putExtra("draft", adapter.getDraft(conv.getId()));
                intent.setClass(getActivity(), ChatActivity.class);
                getActivity().startActivity(intent);
            } else {
                // Single chats pass the user name, the conversation's target app key and the
                // draft, and after ChatActivity starts the unread count is reset and the rows are
                // redrawn.
                String targetId = ((UserInfo)conv.getTargetInfo()).getUserName();
                intent.putExtra("targetId", targetId);
                intent.putExtra("targetAppKey",conv.getTargetAppKey());
                Log.d("ConversationList", "Target app key from conversation: " + conv.getTargetAppKey());
                intent.putExtra("isGroup", false);
                intent.putExtra("draft", adapter.getDraft(conv.getId()));
                intent.setClass(getActivity(), ChatActivity.class);
                getActivity().startActivity(intent);
                //当该会话的消息被阅读后，重置该会话的unreadCount数目
                conv.resetUnreadCount();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the EventBus default instance; registration was done in onCreate
        // through JMessageClient.registerEventReceiver.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Returning true consumes the long press, so no item click follows it; nothing is deleted
        // until the dialog's confirm listener runs.
        dialog = RemindDialog.showRemindDialog(getActivity(), "确定要删除该条消息?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The position is captured when the dialog opens, so the entry removed is whatever
                // sits at that index when the user confirms.
                Conversation conv = data.get(position);
                boolean dele ;
                if (conv != null) {
                    if (conv.getType() == ConversationType.group) {
                        GroupInfo targetInfo = (GroupInfo) conv.getTargetInfo();
                        dele = JMessageClient.deleteGroupConversation(targetInfo.getGroupID());
                    } else {
                        String userName = ((UserInfo)conv.getTargetInfo()).getUserName();
                        // Single conversations are deleted by user name alone, with no app key.
                        dele = JMessageClient.deleteSingleConversation(userName);
                    }
                    // data and the adapter change only when the SDK reports success; on false the
                    // list stays as it was and no toast is shown.
                    if (dele) {
                        data.remove(position);
                        adapter.notifyDataSetChanged();
                        toastMsg(getActivity(), "已删除");
                    }
                }
            }
        });
        return true;
    }
}
