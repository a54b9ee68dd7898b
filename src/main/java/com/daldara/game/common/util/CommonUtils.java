/*
 * Singleton that returns a device id. It reads ANDROID_ID from secure settings and falls back to a
 * new random UUID when the read throws or gives null or empty.
 */
package com.daldara.game.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 通用工具：设备标识
 */
public class CommonUtils {
    private static final CommonUtils sInstance = new CommonUtils();

    private CommonUtils() {
    }

    public static CommonUtils getInstance() {
        return sInstance;
    }

    /**
     * 设备 ANDROID_ID，取不到时返回随机 UUID（调用方负责保存）
     */
    public String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(androidId)) {
            // A new UUID is made on each call, so on such a device two calls return different ids.
            androidId = UUID.randomUUID().toString();
        }
        return androidId;
    }
}
