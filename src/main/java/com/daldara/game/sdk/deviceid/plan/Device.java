/*
 * Reads IMEI, MAC, Android ID and the default user agent synchronously in the constructor, stores
 * each in IDHelper.getIdInfo(), then reports success. Null IMEI or Android ID values become empty
 * through nonNull, and getMac and getUserAgent turn their own failures into empty strings, so this
 * plan has no path that calls onFailure.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;
import android.content.Context;
import android.webkit.WebSettings;

import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 方案三：读取设备信息：IMEI、MAC、ANDROID_ID（ADID）和 WebView UA（UAID），写入 IDHelper.getIdInfo() 后通知监听器。
 */
public class Device {

    public Device(Application application, IDResultListener listener) {
        IdInfo info = IDHelper.getIdInfo();
        info.setIMEI(nonNull(DeviceIdentifier.getIMEI(application)));
        info.setMACID(getMac());
        info.setADID(nonNull(DeviceIdentifier.getAndroidID(application)));
        info.setUAID(getUserAgent(application));
        listener.onSuccess();
    }

    /**
     * 优先 wlan0，其次第一个有硬件地址的非回环网卡；都没有时为 ""
     */
    private static String getMac() {
        try {
            // Any exception is caught below and yields "". This includes a null enumeration from
            // getNetworkInterfaces, which Collections.list cannot take.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String first = "";
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isLoopback()) {
                    continue;
                }
                String mac = formatMac(networkInterface.getHardwareAddress());
                if (mac.length() == 0) {
                    continue;
                }
                // wlan0 wins as soon as it is seen, even if other interfaces came first. Otherwise
                // the first non-empty address is kept: with eth0 then wlan0, the result is wlan0's
                // address, and with eth0 alone it is eth0's.
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    return mac;
                }
                if (first.length() == 0) {
                    first = mac;
                }
            }
            return first;
        } catch (Throwable e) {
            return "";
        }
    }

    private static String formatMac(byte[] address) {
        if (address == null || address.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : address) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // b & 0xff gives the unsigned value 0..255, so byte -86 prints as aa. %02x pads to two
            // digits, so 10 prints as 0a, and six bytes give a colon-joined string such as
            // 0a:1b:2c:3d:4e:5f.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String getUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            // If the WebView lookup throws, the http.agent system property is used instead; a null
            // from either source becomes "".
            userAgent = System.getProperty("http.agent");
        }
        return nonNull(userAgent);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
