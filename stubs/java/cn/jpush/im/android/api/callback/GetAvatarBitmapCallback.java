// Stand-in for the JMessage SDK avatar callback; see README.
package cn.jpush.im.android.api.callback;

import android.graphics.Bitmap;

/**
 * Answer of UserInfo.getAvatarBitmap, given on the main thread: status 0 with the bitmap, or an
 * error code with a null bitmap.
 */
public abstract class GetAvatarBitmapCallback {

    public abstract void gotResult(int status, String desc, Bitmap bitmap);
}
