// Stand-in for the JPush client (push service); see README.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Keeps the device's alias in the app's preferences and answers the callback with success on the
 * main thread. No push server is reached. onResume/onPause record which screen is in front.
 */
public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";

    private static String resumedScreen;

    private JPushInterface() {
    }

    public static void setAlias(Context context, String alias, final TagAliasCallback callback) {
        final String kept = alias == null ? "" : alias;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("alias", kept).apply();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, kept, null);
            }
        });
    }

    public static void onResume(Context context) {
        resumedScreen = context.getClass().getName();
        Log.d(TAG, "onResume " + resumedScreen);
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedScreen)) {
            resumedScreen = null;
        }
        Log.d(TAG, "onPause " + context.getClass().getName());
    }
}
