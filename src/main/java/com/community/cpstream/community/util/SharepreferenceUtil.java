/*
 * Keeps the login account, the password and a sign-in flag in one private SharedPreferences file
 * behind a lazily created singleton. The singleton holds the application context, so an activity
 * passed to newInstance is not retained, and the first call's context serves every later call.
 */
package com.community.cpstream.community.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录信息：账号、密码和签到标记
 */
public class SharepreferenceUtil {

    private static final String PREFS_NAME = "community_user";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SIGN_IN = "signIn";

    private static SharepreferenceUtil instance;

    private final SharedPreferences preferences;

    private SharepreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharepreferenceUtil newInstance(Context context) {
        if (instance == null) {
            instance = new SharepreferenceUtil(context.getApplicationContext());
        }
        return instance;
    }

    /** 保存账号 */
    public void saveAccount(String account) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        preferences.edit().putString(KEY_ACCOUNT, account).apply();
    }

    /** 读取账号，没有时为空串 */
    public String getAccount() {
        return preferences.getString(KEY_ACCOUNT, "");
    }

    /** 保存密码 */
    public void saveUserPsw(String password) {
        preferences.edit().putString(KEY_PASSWORD, password).apply();
    }

    /** 读取密码，没有时为空串 */
    public String getUserPsw() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    /** 记录今天是否已签到 */
    public void setSignIn(boolean signIn) {
        preferences.edit().putBoolean(KEY_SIGN_IN, signIn).apply();
    }
}
