// Stand-in for the JMessage SDK user model; see README.
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

/**
 * A user known to the local store, by name and app key, as read when this object was made.
 */
public class UserInfo {

    final long uid;
    private final String userName;
    private final String appKey;
    private final String avatar;

    UserInfo(long uid, String userName, String appKey, String avatar) {
        this.uid = uid;
        this.userName = userName;
        this.appKey = appKey;
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Path of the avatar image on this device; empty when the user has none. */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    /** Decodes the avatar off the main thread; the answer comes on the main thread. */
    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final String path = avatar;
        Store.background(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
                final int status = bitmap == null ? Store.ERR_FILE : Store.OK;
                Store.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.gotResult(status, Store.describe(status), bitmap);
                        }
                    }
                });
            }
        });
    }
}
