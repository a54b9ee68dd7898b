// Stand-in for the Android_CN_OAID library's entry point (com.github.gzuliyujiang.oaid.DeviceID).
// The real library asks the phone maker's OAID service; this machine has none, so OAID is never available.
package com.weltania.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * OAID 获取（替身）：本机没有厂商 OAID 服务
 */
public class DeviceID {

    /**
     * @return false：本机不支持 OAID
     */
    public static boolean supportedOAID(Context context) {
        return false;
    }

    /**
     * 立即回调 onOAIDGetError
     */
    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        }
    }
}
