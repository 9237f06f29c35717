// Stand-in for the JMessage SDK message direction; see README.
package cn.jpush.im.android.api.enums;

/**
 * Whether a message in a conversation was sent by its owner or received from the other end.
 */
public enum MessageDirect {
    send,
    receive
}
