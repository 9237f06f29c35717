// Stand-in for the JMessage SDK message model; see README.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.api.BasicCallback;

/**
 * A text message of a conversation. One made by Conversation.createSendTextMessage has id 0 and
 * create time 0 until JMessageClient.sendMessage has stored it.
 */
public class Message {

    final Conversation conversation;
    private int id;
    private final String fromName;
    private final String fromAppKey;
    private final MessageDirect direct;
    private final TextContent content;
    private long createTime;
    private BasicCallback sendCompleteCallback;

    Message(Conversation conversation, int id, String fromName, String fromAppKey,
            MessageDirect direct, String text, long createTime) {
        this.conversation = conversation;
        this.id = id;
        this.fromName = fromName;
        this.fromAppKey = fromAppKey;
        this.direct = direct;
        this.content = new TextContent(text);
        this.createTime = createTime;
    }

    void stored(int id, long createTime) {
        this.id = id;
        this.createTime = createTime;
    }

    BasicCallback getSendCompleteCallback() {
        return sendCompleteCallback;
    }

    /** Id within its conversation (0 before it is sent). */
    public int getId() {
        return id;
    }

    public TextContent getContent() {
        return content;
    }

    public UserInfo getFromUser() {
        return Store.userOrName(fromName, fromAppKey);
    }

    public long getCreateTime() {
        return createTime;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public ConversationType getTargetType() {
        return conversation.getType();
    }

    /** The conversation's other end: a UserInfo for a single chat, a GroupInfo for a group. */
    public Object getTargetInfo() {
        return conversation.getTargetInfo();
    }

    /** Called on the main thread when JMessageClient.sendMessage has finished. */
    public void setOnSendCompleteCallback(BasicCallback callback) {
        this.sendCompleteCallback = callback;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", conversation=" + conversation.getId() + ", from=" + fromName
                + ", direct=" + direct + ", text=" + content.getText() + ", createTime=" + createTime + "}";
    }
}
