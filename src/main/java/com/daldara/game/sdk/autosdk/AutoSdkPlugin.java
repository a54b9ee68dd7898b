/*
 * Singleton whose getAutoPlatformSdk builds a new instance from a fixed class name by reflection
 * on every call. It logs and returns null when the class is absent, has no public no-arg
 * constructor, fails to construct or is not an IPlatformSdk.
 */
package com.daldara.game.sdk.autosdk;

import android.util.Log;

import com.daldara.game.sdk.platform.IPlatformSdk;

/**
 * 按固定类名加载渠道平台 SDK，没有时返回 null
 */
public class AutoSdkPlugin {
    private static final String PLATFORM_CLASS = "com.daldara.game.platform.PlatformSdk";
    private static final AutoSdkPlugin instance = new AutoSdkPlugin();

    public static AutoSdkPlugin getInstance() {
        return instance;
    }

    public IPlatformSdk getAutoPlatformSdk() {
        try {
            return (IPlatformSdk) Class.forName(PLATFORM_CLASS).getConstructor().newInstance();
        } catch (Throwable e) {
            Log.i("AutoSdkPlugin", "no platform sdk: " + PLATFORM_CLASS);
            return null;
        }
    }
}
