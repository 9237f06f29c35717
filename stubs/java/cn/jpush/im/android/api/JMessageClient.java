// Stand-in for the JMessage SDK entry point (IM service on the device); see README.
package cn.jpush.im.android.api;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.Store;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

/**
 * The IM calls of the app, answered by the store on this device (see Store for what it keeps
 * and the status codes). Callbacks and events come on the main thread. Before init the calls
 * answer 871304, null, an empty list or false.
 */
public final class JMessageClient {

    private JMessageClient() {
    }

    /** Opens the store; call once from Application.onCreate. */
    public static void init(Context context) {
        Store.init(context);
    }

    /** 0: no notification; 1: notifications with sound (and vibration when permitted); other: silent ones. */
    public static void setNotificationMode(int mode) {
        Store.setNotificationMode(mode);
    }

    /** The receiver's public onEvent / onEventMainThread methods get the SDK's events. */
    public static void registerEventReceiver(Object receiver) {
        EventBus.getDefault().register(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        EventBus.getDefault().unregister(receiver);
    }

    /**
     * Logs in. A user new to this device is registered with this password; a known one must give
     * the same password (801004 otherwise). Empty name or password: 871301.
     */
    public static void login(String username, String password, BasicCallback callback) {
        Store store = Store.get();
        Store.answer(callback, store == null ? Store.ERR_NOT_INIT : store.login(username, password));
    }

    public static void logout() {
        Store store = Store.get();
        if (store != null) {
            store.logout();
        }
    }

    /** The logged-in user, or null. */
    public static UserInfo getMyInfo() {
        Store store = Store.get();
        return store == null ? null : store.myInfo();
    }

    /** The logged-in user's conversations, latest message first. */
    public static List<Conversation> getConversationList() {
        Store store = Store.get();
        return store == null ? new ArrayList<Conversation>() : store.conversationList();
    }

    /** Null when there is none; appKey null or empty means this app's. */
    public static Conversation getSingleConversation(String username, String appKey) {
        Store store = Store.get();
        return store == null ? null : store.singleConversation(username, appKey, false);
    }

    /** Null when there is none. */
    public static Conversation getGroupConversation(long groupId) {
        Store store = Store.get();
        return store == null ? null : store.groupConversation(groupId, false);
    }

    /** Deletes the conversation with that user of this app and its messages; false when there was none. */
    public static boolean deleteSingleConversation(String username) {
        Store store = Store.get();
        return store != null && store.deleteConversation(store.singleConversation(username, null, false));
    }

    /** Deletes the group conversation and its messages (the user stays in the group). */
    public static boolean deleteGroupConversation(long groupId) {
        Store store = Store.get();
        return store != null && store.deleteConversation(store.groupConversation(groupId, false));
    }

    /** Keeps a copy of the image as the logged-in user's avatar. */
    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        Store store = Store.get();
        Store.answer(callback, store == null ? Store.ERR_NOT_INIT : store.updateAvatar(avatar));
    }

    /**
     * Sends a message made by Conversation.createSendTextMessage: it lands in the conversations of
     * both ends, then a MessageEvent with it is posted and its send-complete callback told.
     */
    public static void sendMessage(Message message) {
        Store.sendMessage(message);
    }

    /**
     * Adds the group that the backend created (im/createGroup) under its id, owned by the
     * logged-in user, or renames a known one; the user joins it. Null when nobody is logged in.
     */
    public static GroupInfo createGroup(long groupId, String groupName, String groupDescription) {
        Store store = Store.get();
        return store == null ? null : store.putGroup(groupId, groupName, groupDescription);
    }

    /**
     * Follows the groups the app's backend lists for the logged-in user (group id to member user
     * names): each such group known here gets exactly those members, and the user leaves every
     * other group. Only a member's message to a group is sent (871306 otherwise).
     */
    public static void setMyGroups(Map<Long, List<String>> membersByGroup) {
        Store store = Store.get();
        if (store != null) {
            store.setMyGroups(membersByGroup);
        }
    }

    /** Null when the store does not know the group. */
    public static GroupInfo getGroupInfo(long groupId) {
        Store store = Store.get();
        return store == null ? null : store.group(groupId);
    }
}
