// Stand-in for the JPush/JMessage SDK's internal logger; see README.
package cn.jpush.android.util;

import android.util.Log;

/**
 * Debug log. b() records which SDK method reached it.
 */
public final class r {

    private static final String TAG = "JMessage";

    private r() {
    }

    public static void b() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0: getStackTrace, 1: b, 2: the caller
        String caller = stack.length > 2
                ? stack[2].getClassName() + "." + stack[2].getMethodName()
                : "unknown";
        Log.d(TAG, "trace " + caller);
    }
}
