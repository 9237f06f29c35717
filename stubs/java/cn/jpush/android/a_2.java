// Stand-in for the JPush/JMessage SDK's internal settings holder (the app key); see README.
package cn.jpush.android;

/**
 * Holds the app key of this installation. JMessageClient.init sets it from the manifest
 * meta-data JPUSH_APPKEY (the package name when absent) before the store is opened, so the
 * store's upgrade steps can read it.
 */
public final class a_2 {

    public static String f_2;

    private a_2() {
    }
}
