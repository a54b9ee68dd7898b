/*
 * Stores and reads the device ID in the "br_sdk_preferences" file. getDeviceId returns an empty
 * string until savaDeviceId has saved one.
 */
package com.daldara.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地配置（SharedPreferences）：保存设备 ID
 */
public class UtilSharedPreferences {
    private static final String PREFERENCES_NAME = "br_sdk_preferences";
    private static final String KEY_DEVICE_ID = "device_id";
    private final SharedPreferences mPreferences;

    private UtilSharedPreferences(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 每次按传入的 context 取其应用的 SharedPreferences（系统会缓存同名实例）
     */
    public static UtilSharedPreferences getInstance(Context context) {
        return new UtilSharedPreferences(context);
    }

    public String getDeviceId() {
        return mPreferences.getString(KEY_DEVICE_ID, "");
    }

    public void savaDeviceId(Context context, String deviceId) {
        // apply updates the in-memory value at once, so a getDeviceId call right after this sees
        // the new ID.
        mPreferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
}
