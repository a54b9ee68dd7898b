/*
 * Looks for emulator signs in android.os.Build fields. Each field is lower-cased (null becomes "")
 * and matched against fixed substrings and prefixes in six independent checks. Each matching check
 * reports its raw field value to the callback, so one device can trigger several callbacks. The
 * method returns true if at least one check matched.
 */
package com.daldara.game.sdk.util.emulator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * 模拟器检测：检查常见的 Build 特征（generic/vbox 指纹、goldfish/ranchu 硬件、SDK 编译的机型等）
 */
public class EasyProtectorLib {

    /**
     * @return 是否发现模拟器特征；每个命中项都通过 callback.findEmulator 报告
     */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String fingerprint = lower(Build.FINGERPRINT);
        String hardware = lower(Build.HARDWARE);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);

        // found is only ever set to true, because report always returns true, so a later check
        // that misses cannot clear an earlier hit.
        boolean found = false;
        if (fingerprint.startsWith("generic") || fingerprint.contains("vbox") || fingerprint.contains("/sdk_gphone")) {
            found = report(callback, "fingerprint = " + Build.FINGERPRINT);
        }
        if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")) {
            found = report(callback, "hardware = " + Build.HARDWARE);
        }
        if (model.contains("google_sdk") || model.contains("emulator") || model.contains("android sdk built for")
                || model.startsWith("sdk_gphone")) {
            found = report(callback, "model = " + Build.MODEL);
        }
        if (product.equals("sdk") || product.equals("google_sdk") || product.startsWith("sdk_")
                || product.contains("vbox86p") || product.contains("emulator") || product.contains("simulator")) {
            found = report(callback, "product = " + Build.PRODUCT);
        }
        if (manufacturer.contains("genymotion")) {
            found = report(callback, "manufacturer = " + Build.MANUFACTURER);
        }
        // Both brand and device must start with "generic"; either one alone does not match.
        if (brand.startsWith("generic") && device.startsWith("generic")) {
            found = report(callback, "brand = " + Build.BRAND + ", device = " + Build.DEVICE);
        }
        return found;
    }

    private static boolean report(EmulatorCheckCallback callback, String reason) {
        if (callback != null) {
            callback.findEmulator(reason);
        }
        return true;
    }

    private static String lower(String value) {
        // Locale.ROOT makes lower-casing independent of the device language, so the matches
        // against ASCII words behave the same everywhere.
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }
}
