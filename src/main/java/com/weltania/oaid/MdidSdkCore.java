/*
 * Obtains a device advertising identifier (OAID) for callers of two listener interfaces, working
 * through a chain of sources until one succeeds. The static entry points reach one shared
 * instance, wrap the caller's listener, and call getOaid. On Android 10 and above, getOaid asks
 * the MIIT SDK first. If that fails or times out, or on older Android, getCnOaId asks the DeviceID
 * helper. If that also fails, getReplaceId falls back to the IMEI or a pseudo ID. All stages write
 * into the shared idInfo, guard themselves with isRequesting and the complete flag, and deliver
 * results through a main-looper Handler.
 */
package com.weltania.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.weltania.github.gzuliyujiang.oaid.DeviceID;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.weltania.github.gzuliyujiang.oaid.IGetter;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.supplier.IIdentifierListener;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MdidSdkCore {
    /**
     * Log tag used both by the private log helpers and by OnDeviceIdListener.
     */
    public static String tag = "MdidSdkCore";
    private static final String release = "20220525";
    /**
     * Set when getCnOaId starts so that only one fallback lookup runs; a successful MIIT callback
     * that arrives while it is true is dropped.
     */
    private boolean isRequesting = false;
    /**
     * Holds the return code of the MIIT InitSdk call; the MIIT failure callback only starts the
     * fallback while this equals resultDelay.
     */
    private int oaidStateCode = StateCode.begin;
    /**
     * Shared result for every request; once complete is true, later getOaid calls report it again
     * without a new lookup.
     */
    private final IdInformation idInfo = new IdInformation();
    /**
     * Bound to the main looper, so listener deliveries and both 2000 ms timeouts run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * INSTANCE holds the single MdidSdkCore that both static entry points use; the JVM creates it
     * once, when the enum is initialized.
     */
    private enum Instance {
        INSTANCE;
        private MdidSdkCore instance = new MdidSdkCore();
    }

    /**
     * Status codes returned to callers and logged through getState; resultDelay means the result
     * will come later through the listener.
     */
    private interface StateCode {
        int begin = 1008610;          //开始

        int manufacturerNoSupport = 1008611;  //不支持的厂商
        int deviceNoSupport = 1008612;          //不支持的设备
        int loadConfigFile = 1008613;          //加载配置错误
        int resultDelay = 1008614;        //延迟回调结果
        int callError = 1008615;

    }

    /**
     * Adapter holding whichever of the two listener types its constructor received, so the lookup
     * code can report to either through one call.
     */
    private class OnDeviceIdListener {

        private IIdentifierListener sdk13Listener;
        private com.bun.miitmdid.interfaces.IIdentifierListener sdk25Listener;

        private OnDeviceIdListener(IIdentifierListener listener) {
            sdk13Listener = listener;
        }

        private OnDeviceIdListener(com.bun.miitmdid.interfaces.IIdentifierListener listener) {
            sdk25Listener = listener;
        }

        /**
         * Always reports support as true and hands over the shared idInfo, typed for the listener
         * that is present.
         */
        private void OnSupport(IdInformation idInfo) {
            if (sdk13Listener != null) {
                sdk13Listener.OnSupport(true, idInfo.as13Supplier());
            } else if (sdk25Listener != null) {
                sdk25Listener.OnSupport(true, idInfo.as25Supplier());
            } else {
                Log.d(MdidSdkCore.tag, "OAID 返回无回调...");
            }
        }

    }

    /**
     * Implements both supplier interfaces, so the same object can be passed to either listener
     * type; each ID starts as an empty string, not null.
     */
    private static class IdInformation implements IdSupplier, com.bun.supplier.IdSupplier {
        private boolean complete = false;
        private String plan = "";
        private String OAID = "";
        private String VAID = "";
        private String AAID = "";
        private String IMEI = "";

        @Override
        public boolean isSupported() {
            return complete;
        }

        @Override
        public String getOAID() {
            return OAID;
        }

        @Override
        public String getVAID() {
            return VAID;
        }

        @Override
        public String getAAID() {
            return AAID;
        }

        /**
         * Copies the supported flag and the three IDs from an MIIT supplier, leaving plan and IMEI
         * as they were.
         */
        public IdInformation fromSupplier(IdSupplier supplier) {
            complete = supplier.isSupported();
            OAID = supplier.getOAID();
            VAID = supplier.getVAID();
            AAID = supplier.getAAID();
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "complete: " + complete + "\n" + "PLAN: " + plan + "\n" + "OAID: " + getOAID() + "\n" + "VAID: " + getVAID() + "\n" + "AAID: " + getAAID() + "\n" + "IMEI: " + IMEI;
        }

        /**
         * Both as13Supplier and as25Supplier return this same object, cast to the interface each
         * listener expects.
         */
        public com.bun.supplier.IdSupplier as13Supplier() {
            return this;
        }

        public IdSupplier as25Supplier() {
            return this;
        }
    }

    //---------------------------------------------------------------------------
    //--------------------------------一般静态方法--------------------------------
    //---------------------------------------------------------------------------

    public static int InitSdk13(Context context, boolean isGlobalVersion, IIdentifierListener listener) {
        return Instance.INSTANCE.instance.initSdk13(context, isGlobalVersion, listener);
    }

    @Keep
    public static int InitSdk25(Context context, boolean isGlobalVersion, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        return Instance.INSTANCE.instance.initSdk25(context, isGlobalVersion, listener);
    }

    /**
     * Both static log methods forward to the logging methods of the MIIT core class.
     */
    public static void logd(boolean isGlobalVersion, String message) {
        com.bun.miitmdid.core.MdidSdkCore.logd(isGlobalVersion, message);
    }

    public static void loge(boolean isGlobalVersion, Exception e) {
        com.bun.miitmdid.core.MdidSdkCore.loge(isGlobalVersion, e);
    }

    /**
     * Formats the message with String.format before logging, so callers can pass %s placeholders
     * with arguments.
     */
    private void logd(String message, Object... args) {
        Log.d(tag, String.format(message, args));
    }

    /**
     * Appends the throwable's stack trace after a newline. If rendering the trace throws, the
     * plain message is still logged, and the writers are closed in finally.
     */
    private void loge(String message, Throwable e) {

        StringBuilder sb = new StringBuilder(message);
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            sb.append("\n").append(sw.toString());
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (sw != null) {
                    sw.close();
                }
            } catch (Throwable ignored) {
            }
        }
        Log.e(tag, sb.toString());
    }

    /**
     * getOaid only tries the MIIT SDK at API 29 or higher; below that it goes straight to
     * getCnOaId.
     */
    private boolean isAndroid10Q29() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    private boolean isAndroid8O27() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    private boolean isAndroid6M23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isAndroid5L21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Prefers the application context. Otherwise it asks ActivityThread.currentApplication by
     * reflection, and returns null if that fails, which getCnOaId treats as unable to initialize.
     */
    private Application getApplication(Context context) {
        if (context.getApplicationContext() instanceof Application) {
            return (Application) context.getApplicationContext();
        }
        try {
            return (Application) Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            loge("OAID 反射Application失败", e);
            return null;
        }
    }

    private void postDelayed(long delayMillis, OnDeviceIdListener listener) {
        try {
            // Runs listener.OnSupport(idInfo) on the main looper after delayMillis, and logs any
            // exception the listener throws.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.OnSupport(idInfo);
                    } catch (Throwable e) {
                        loge("OAID 回调错误", e);
                    }
                }
            }, delayMillis);
        } catch (Throwable e) {
            // If posting itself throws, the listener is called directly on the current thread
            // instead.
            loge("OAID 回调错误", e);
            listener.OnSupport(idInfo);
        }
    }

    //---------------------------------------------------------------------------
    //--------------------------------一般动态方法--------------------------------
    //---------------------------------------------------------------------------

    // Only reached from getCnOaId, which has already claimed the request
    private void getReplaceId(@NonNull Context cxt, @NonNull OnDeviceIdListener listener) {
        // Prefers the IMEI collected in getCnOaId; if it is empty, uses DeviceIdentifier's pseudo
        // ID.
        if (!TextUtils.isEmpty(idInfo.IMEI)) {
            logd("REID 使用IMEI代替OAID");
            idInfo.OAID = idInfo.IMEI;
        } else {
            logd("REID 使用硬件ID代替OAID");
            idInfo.OAID = DeviceIdentifier.getPseudoID();
        }
        idInfo.plan = "OTHER";
        // Setting complete makes late CNID callbacks return early and lets later getOaid calls
        // reuse this result.
        idInfo.complete = true;
        postDelayed(0, listener);
        logd("OAID.3\n%s", idInfo.toString());
    }

    private void getCnOaId(@NonNull final Context cxt, @NonNull final OnDeviceIdListener listener) {
        //noinspection ConstantConditions
        if (isRequesting) return;
        isRequesting = true;
        Application application = getApplication(cxt);
        if (application == null) {
            logd("CNID 无法初始化, 使用替代方案...");
            getReplaceId(cxt, listener);
            return;
        }
        // Registers the application with DeviceIdentifier before reading the IMEI, Android ID and
        // Widevine ID from it.
        DeviceIdentifier.register(application);
        idInfo.IMEI = DeviceIdentifier.getIMEI(cxt);
        idInfo.AAID = DeviceIdentifier.getAndroidID(cxt);
        idInfo.VAID = DeviceIdentifier.getWidevineID();
        // When the device does not support the OAID lookup, the replacement ID is reported right
        // away, with the other IDs already filled in.
        if (!DeviceID.supportedOAID(cxt)) {
            logd("CNID 不支持OAID, 使用替代方案...");
            getReplaceId(cxt, listener);
            return;
        }
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                logd("CNID 回调超时, 使用替代方案...");
                getReplaceId(cxt, listener);
            }
        };
        // If neither callback arrives within 2000 ms, the timeout switches to the replacement ID.
        handler.postDelayed(timeoutRunnable, 2000);
        DeviceID.getOAID(cxt, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                // An empty OAID is handled like an error, so it ends up at the replacement ID.
                if (TextUtils.isEmpty(result)) {
                    onOAIDGetError(new NullPointerException());
                    return;
                }
                // After the timeout the replacement ID has already been reported.
                if (idInfo.complete) return;
                idInfo.plan = "CNID";
                idInfo.OAID = result;
                idInfo.complete = true;
                handler.removeCallbacks(timeoutRunnable);
                postDelayed(0, listener);
                logd("OAID.2\n%s", idInfo.toString());
            }

            @Override
            public void onOAIDGetError(Exception error) {
                // Cancels the timeout before the fallback, so the replacement ID is not reported
                // twice.
                handler.removeCallbacks(timeoutRunnable);
                if (idInfo.complete) return;
                loge("CNID 获取失败, 使用代替方案...", error);
                getReplaceId(cxt, listener);
            }
        });
    }

    private int getOaid(@NonNull final Context cxt, final boolean isGlobalVersion, @NonNull final OnDeviceIdListener listener) {
        // This is the only value getOaid returns; the actual result always arrives later through
        // the listener.
        int nextStateCode = StateCode.resultDelay;
        if (idInfo.complete) {
            logd("OAID 已获取, 直接(10ms)返回...");
            // When a result is already cached, it is delivered again after 100 ms.
            postDelayed(100, listener);
        } else if (!isAndroid10Q29()) {
            logd("Android版本不支持, 使用替代方案...");
            getCnOaId(cxt, listener);
        } else {
            // Clears the flag so a successful MIIT callback is accepted and a new CNID fallback
            // can start after earlier requests.
            isRequesting = false;
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        logd("OAID 回调超时, 使用替代方案...");
                        getCnOaId(cxt, listener);
                    } catch (Throwable e) {
                        loge("OAID 回调超时错误...", e);
                        postDelayed(0, listener);
                    }
                }
            };
            // The listener may fire later; its failure branch depends on oaidStateCode, which is
            // assigned from this call's return value.
            oaidStateCode = com.bun.miitmdid.core.MdidSdkCore.InitSdk(cxt, isGlobalVersion, new com.bun.miitmdid.interfaces.IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // A false flag, a null supplier or an unsupported supplier all count as
                    // failure.
                    if (!b || idSupplier == null || !idSupplier.isSupported()) {
                        if (oaidStateCode == StateCode.resultDelay) {
                            logd("OAID 回调不支持, 使用替代方案...");
                            getCnOaId(cxt, listener);
                        }
                        return;
                    }
                    // A result after the fallback has started is dropped; otherwise the
                    // 2000 ms timeout must not also start the CNID fallback.
                    if (isRequesting) return;
                    handler.removeCallbacks(timeoutRunnable);
                    idInfo.plan = "OAID";
                    idInfo.fromSupplier(idSupplier);
                    postDelayed(0, listener);
                    logd("OAID.1\n%s", idInfo.toString());
                }
            });
            // If the MIIT SDK has not answered within 2000 ms, timeoutRunnable switches to
            // getCnOaId.
            handler.postDelayed(timeoutRunnable, 2000);
            if (oaidStateCode == StateCode.resultDelay) {
                logd("OAID 获取中, 等待回调...");
            } else {
                logd("OAID 获取异常(%s), 使用替代方案...", getState(oaidStateCode));
                handler.removeCallbacks(timeoutRunnable);
                getCnOaId(cxt, listener);
            }
        }
        return nextStateCode;
    }

    /**
     * Wraps the version-13 listener. Any throwable from the lookup is logged and turned into
     * deviceNoSupport instead of being thrown.
     */
    private int initSdk13(Context cxt, boolean isGlobalVersion, IIdentifierListener listener) {
        logd("OAID(13) 获取中...");
        try {
            return getOaid(cxt, isGlobalVersion, new OnDeviceIdListener(listener));
        } catch (Throwable e) {
            loge("OAID(13) 获取发生错误", e);
            return StateCode.deviceNoSupport;
        }
    }

    private int initSdk25(Context cxt, boolean isGlobalVersion, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        logd("OAID(25) 获取中...");
        try {
            return getOaid(cxt, isGlobalVersion, new OnDeviceIdListener(listener));
        } catch (Throwable e) {
            loge("OAID(25) 获取发生错误", e);
            return StateCode.deviceNoSupport;
        }
    }

    /**
     * Maps a status code to a log label. Codes that are not defined are shown with their value, so
     * 5 becomes "UNKNOWN(5)".
     */
    private String getState(int code) {
        switch (code) {
            case StateCode.begin:
                return "BEGIN";
            case StateCode.manufacturerNoSupport:
                return "不支持的厂商";
            case StateCode.deviceNoSupport:
                return "不支持的设备";
            case StateCode.loadConfigFile:
                return "加载配置错误";
            case StateCode.resultDelay:
                return "延迟回调结果";
            case StateCode.callError:
                return "反射调用错误";
            default:
                return "UNKNOWN(" + code + ")";
        }
    }

}
