// Stand-in for the JMessage SDK callback; see README.
package cn.jpush.im.api;

/**
 * Answer of a JMessage call, given on the main thread: status 0 is success, any other value is
 * a code the app's HandleResponseCode explains; desc says it in words.
 */
public abstract class BasicCallback {

    public abstract void gotResult(int status, String desc);
}
