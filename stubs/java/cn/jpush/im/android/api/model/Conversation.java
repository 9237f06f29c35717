// Stand-in for the JMessage SDK conversation model; see README.
package cn.jpush.im.android.api.model;

import java.util.List;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

/**
 * A conversation of the logged-in user with a user or a group. The unread count, latest message
 * and messages are read from the store on each call, so a kept object stays current. Two objects
 * of the same conversation are equal.
 */
public class Conversation {

    final long id;
    final long ownerUid;
    private final ConversationType type;
    final String targetId;
    private final String targetAppKey;
    final String msgTableName;

    Conversation(long id, long ownerUid, ConversationType type, String targetId, String targetAppKey,
            String msgTableName) {
        this.id = id;
        this.ownerUid = ownerUid;
        this.type = type;
        this.targetId = targetId;
        this.targetAppKey = targetAppKey;
        this.msgTableName = msgTableName;
    }

    /**
     * The logged-in user's conversation with that user, made if there is none; appKey null or
     * empty means this app's. Null when nobody is logged in or username is empty.
     */
    public static Conversation createSingleConversation(String username, String appKey) {
        Store store = Store.get();
        return store == null ? null : store.singleConversation(username, appKey, true);
    }

    /**
     * The logged-in user's conversation with the group, made if there is none; the group is added
     * to the store (unnamed, no members) if unknown. Null when nobody is logged in.
     */
    public static Conversation createGroupConversation(long groupId) {
        Store store = Store.get();
        return store == null ? null : store.groupConversation(groupId, true);
    }

    public String getId() {
        return String.valueOf(id);
    }

    public ConversationType getType() {
        return type;
    }

    /** The other user's name, or the group id as text. */
    public String getTargetId() {
        return targetId;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    /** A UserInfo for a single chat, a GroupInfo for a group. */
    public Object getTargetInfo() {
        if (type == ConversationType.group) {
            return Store.groupOrId(Long.parseLong(targetId));
        }
        return Store.userOrName(targetId, targetAppKey);
    }

    /** The other user's name, or the group's name (its id while it has none). */
    public String getTitle() {
        if (type == ConversationType.group) {
            String name = ((GroupInfo) getTargetInfo()).getGroupName();
            return name.length() > 0 ? name : targetId;
        }
        return targetId;
    }

    public int getUnReadMsgCnt() {
        Store store = Store.get();
        return store == null ? 0 : store.unreadCount(id);
    }

    public boolean resetUnreadCount() {
        Store store = Store.get();
        return store != null && store.resetUnread(id);
    }

    /** Time of the latest message in milliseconds, 0 when there is none. */
    public long getLastMsgDate() {
        Store store = Store.get();
        return store == null ? 0 : store.lastMsgDate(id);
    }

    /** Null when the conversation has no message. */
    public Message getLatestMessage() {
        List<Message> latest = getMessagesFromNewest(0, 1);
        return latest.isEmpty() ? null : latest.get(0);
    }

    /** Text of the latest message, empty when there is none. */
    public String getLatestText() {
        Message latest = getLatestMessage();
        return latest == null ? "" : latest.getContent().getText();
    }

    /** Every message, oldest first. */
    public List<Message> getAllMessage() {
        return getMessagesFromNewest(0, Integer.MAX_VALUE);
    }

    /**
     * Counting from the newest message, skips offset messages and returns the next limit ones,
     * oldest first (in the order a chat shows them).
     */
    public List<Message> getMessagesFromNewest(int offset, int limit) {
        return Store.messages(this, offset, limit);
    }

    /** A text message from the logged-in user to this conversation, to give to sendMessage. */
    public Message createSendTextMessage(String text) {
        UserInfo me = Store.get() == null ? null : Store.get().me();
        return new Message(this, 0, me == null ? null : me.getUserName(), me == null ? null : me.getAppKey(),
                MessageDirect.send, text, 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Conversation && ((Conversation) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
