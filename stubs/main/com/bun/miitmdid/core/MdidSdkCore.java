// Stand-in for the vendor OAID service SDK (MSA "miit_mdid" library, com.bun.miitmdid.core.MdidSdkCore).
// The real SDK talks to the phone maker's OAID service; this machine has none, so InitSdk answers
// "device not supported" and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * 厂商 OAID 服务入口（替身）：本机不支持
 */
public class MdidSdkCore {
    private static final String TAG = "MdidSdkCore";
    /** 不支持的设备 */
    private static final int DEVICE_NO_SUPPORT = 1008612;

    /**
     * @return 1008612（不支持的设备），不会回调 listener
     */
    public static int InitSdk(Context context, boolean isGlobalVersion, IIdentifierListener listener) {
        return DEVICE_NO_SUPPORT;
    }

    public static void logd(boolean isGlobalVersion, String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void loge(boolean isGlobalVersion, Exception e) {
        Log.e(TAG, "error", e);
    }
}
