// Stand-in for the Android_CN_OAID library's device identifiers (com.github.gzuliyujiang.oaid.DeviceIdentifier).
// The reads here are real: IMEI where READ_PHONE_STATE is granted, ANDROID_ID, the Widevine id and a
// pseudo id hashed from Build fields.
package com.weltania.github.gzuliyujiang.oaid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 设备标识读取（替身）：IMEI、ANDROID_ID、Widevine ID、伪 ID
 */
public class DeviceIdentifier {
    private static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");

    /**
     * In this stub, register has an empty body and ignores the application it is given. The
     * Android_CN_OAID library's register instead starts fetching the OAID in the background and
     * caches it for later reads.
     */
    public static void register(Application application) {
    }

    /**
     * @return IMEI；未授予 READ_PHONE_STATE、无权限或读取失败时为 ""
     */
    public static String getIMEI(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 23
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String imei = Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        } catch (Throwable e) {
            // 没有电话功能的设备上 getImei 也会抛出异常
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * @return Widevine 设备唯一 ID 的十六进制串；不可用时为 ""
     */
    public static String getWidevineID() {
        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(WIDEVINE_UUID);
            return toHex(mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID));
        } catch (Throwable e) {
            return "";
        } finally {
            if (mediaDrm != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 28) {
                        mediaDrm.close();
                    } else {
                        mediaDrm.release();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * @return 由 Build 字段计算的 MD5 十六进制串
     */
    public static String getPseudoID() {
        String abi = Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        String source = Build.BOARD + Build.BRAND + abi + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (Throwable e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
