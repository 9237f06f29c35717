// Stand-in for the JMessage SDK notification click event; see README.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

/**
 * Posted on the event bus (main thread) when the user taps a chat notification; carries the
 * latest message of the conversation the notification was about.
 */
public class NotificationClickEvent {

    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
