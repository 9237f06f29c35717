// Stand-in for the JMessage SDK conversation type; see README.
package cn.jpush.im.android.api.enums;

/**
 * A chat with one user, or with a group.
 */
public enum ConversationType {
    single,
    group
}
