/*
 * Wraps the "br_user_cookies" preferences file, which holds the logged-in user's uid, account,
 * password and token. A user counts as logged in exactly when the stored token is non-empty.
 * Writes use apply, which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 当前登录用户信息（SharedPreferences）
 */
public class UserCookies {
    private static final String PREFERENCES_NAME = "br_user_cookies";
    private final SharedPreferences mPreferences;

    private UserCookies(Context context) {
        // The application context is used, so the wrapper does not keep an Activity reachable.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 每次按传入的 context 取其应用的 SharedPreferences（系统会缓存同名实例）
     */
    public static UserCookies getInstance(Context context) {
        return new UserCookies(context);
    }

    /**
     * 登录成功后保存用户信息，密码为加密后的密码
     */
    public void saveUserInfo(String uid, String account, String password, String token) {
        mPreferences.edit()
                .putString("uid", uid)
                .putString("account", account)
                .putString("password", password)
                .putString("token", token)
                .apply();
    }

    public boolean isLogin() {
        // An empty string and a missing token both mean logged out, because getToken defaults to
        // "".
        return !TextUtils.isEmpty(getToken());
    }

    public String getAccount() {
        return mPreferences.getString("account", "");
    }

    public String getToken() {
        return mPreferences.getString("token", "");
    }

    public void pwdChange(String password) {
        mPreferences.edit().putString("password", password).apply();
    }

    public void clearUserInfo() {
        // Clears every key in the file, which also makes isLogin return false.
        mPreferences.edit().clear().apply();
    }
}
