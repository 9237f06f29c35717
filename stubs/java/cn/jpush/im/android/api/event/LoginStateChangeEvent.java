// Stand-in for the JMessage SDK login state event; see README.
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

/**
 * Posted on the event bus (main thread) when the session of a logged-in user ends without that
 * user logging out. Here this happens when another account logs in while one is logged in
 * (reason user_logout); getMyInfo is the user whose session ended.
 */
public class LoginStateChangeEvent {

    public enum Reason {
        user_password_change,
        user_logout,
        user_deleted
    }

    private final Reason reason;
    private final UserInfo myInfo;

    public LoginStateChangeEvent(Reason reason, UserInfo myInfo) {
        this.reason = reason;
        this.myInfo = myInfo;
    }

    public Reason getReason() {
        return reason;
    }

    public UserInfo getMyInfo() {
        return myInfo;
    }
}
