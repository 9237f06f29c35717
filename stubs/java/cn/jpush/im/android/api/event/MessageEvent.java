// Stand-in for the JMessage SDK message event; see README.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/**
 * Posted on the event bus (main thread) when a message has landed in the store: the copy in the
 * logged-in user's conversation.
 */
public class MessageEvent {

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
