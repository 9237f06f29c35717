// Stand-in for the ShareSDK entry point (sharing service); see README.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Hands out the platforms by name (QQ.NAME, Wechat.NAME) between initSDK and stopSDK.
 */
public class ShareSDK {

    private static Context appContext;

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void stopSDK(Context context) {
        appContext = null;
    }

    /**
     * @return the platform, or null when the SDK is not started or the name is unknown
     */
    public static synchronized Platform getPlatform(String name) {
        if (appContext == null) {
            return null;
        }
        if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        return null;
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        if (appContext == null) {
            initSDK(context);
        }
        return getPlatform(name);
    }
}
