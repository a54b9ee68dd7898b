/*
 * Singleton whose getAdsPlatformSdk builds a new instance from a fixed class name by reflection on
 * every call. It logs and returns null when the class is absent, has no public no-arg constructor,
 * fails to construct or is not an IAdvertisingSdk.
 */
package com.daldara.game.sdk.autosdk;

import android.util.Log;

import com.daldara.game.sdk.advertising.IAdvertisingSdk;

/**
 * 按固定类名加载广告 SDK，没有时返回 null
 */
public class AdsSdkPlugin {
    private static final String ADS_CLASS = "com.daldara.game.advertising.AdvertisingSdk";
    private static final AdsSdkPlugin instance = new AdsSdkPlugin();

    public static AdsSdkPlugin getInstance() {
        return instance;
    }

    public IAdvertisingSdk getAdsPlatformSdk() {
        try {
            return (IAdvertisingSdk) Class.forName(ADS_CLASS).getConstructor().newInstance();
        } catch (Throwable e) {
            Log.i("AdsSdkPlugin", "no ads sdk: " + ADS_CLASS);
            return null;
        }
    }
}
