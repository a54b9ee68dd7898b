/*
 * Gathers device identifiers on a background thread by loading provider classes by name, then
 * hands the shared IdInfo to a one-shot listener on the main thread. Callers get the singleton,
 * configure the shared Builder through setActivity, setListener and setTimeout, then call request,
 * which checks the process and READ_PHONE_STATE before refresh starts the worker. Providers run in
 * a fixed chain, Official then CNOaid then Device, each step advancing on success or failure.
 * runOnUIThread ends a run: it clears isRequesting, records whether the chain finished and posts
 * to the listener before clearing it.
 */
package com.daldara.game.sdk.deviceid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.daldara.game.sdk.deviceid.callback.OnDeviceIdListener;
import com.daldara.game.sdk.deviceid.utils.Utils;
import com.daldara.game.sdk.deviceid.utils.Worker;

import java.lang.reflect.Constructor;

public class IDHelper extends Worker {

    public static final String TAG = "IDHelper";
    private static final String deviceClass = "com.daldara.game.sdk.deviceid.plan.Device";
    private static final String cnoaidClass = "com.daldara.game.sdk.deviceid.plan.CNOaid";
    private static final String officialClass = "com.daldara.game.sdk.deviceid.plan.Official";
    private static IDHelper instance;
    private final Builder builder = new Builder();
    private final IdInfo idInfo = new IdInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @return 唯一实例对象
     */
    public static IDHelper getInstance(){
        // The static accessors read instance directly, so getInstance must have been called before
        // them.
        if(Utils.isEmpty(instance)){
            synchronized (IDHelper.class){
                if(Utils.isEmpty(instance)){
                    instance = new IDHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 请求各个厂商API
     */
    public void request() {
        // builder.application is only set through setActivity, so setActivity must run before
        // request.
        if(!Utils.isMainProcess(builder.application))return;
        // With the default requestPermission of false, hasPermissions never prompts and refresh
        // runs here.
        if (hasPermissions(builder.requestPermission)){
            refresh();
        }
    }

    /**
     * 当用户同意授权时，重新调用获取信息
     * @see #request()
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The code matches the one hasPermissions passes to requestPermissions; with false,
        // hasPermissions always returns true, so refresh runs after any answer, granted or denied.
        if (requestCode == 1912 && instance.hasPermissions(false)) {
            refresh();
        }
    }

    /**
     * 判断是否已经获取到了授权
     * @param requestPermissions 是否需要重新请求授权
     * @return 是否可以继续获取信息，正在请求授权时返回false
     */
    private boolean hasPermissions(boolean requestPermissions) {
        //6.0以下不需要判断权限
        if (!Utils.isAndroidM_23()) return true;
        // Without the permission it still returns true unless prompting is enabled and an Activity
        // is set; false means a prompt was just started and the run waits for
        // onRequestPermissionsResult.
        if (PackageManager.PERMISSION_GRANTED == builder.application.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) return true;
        //判断是否需要请求权限
        if (requestPermissions && !Utils.isEmpty(builder.activity)) {
            requestPermissions(builder.activity, 1912);
            return false;
        }
        return true;
    }

    /**
     * 给我们用于请求权限
     *
     * @param activity    当前Activity
     * @param requestCode 请求码
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        if (Utils.isAndroidM_23()) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
        }
    }

    /**
     * @return 获取超时时间
     * @see IDHelper.Builder#setTimeout(long)
     */
    public static long getTimeout() {
        return instance.builder.timeoutMillis;
    }

    /**
     * @return 获取设备ID信息
     */
    public static IdInfo getIdInfo() {
        return instance.idInfo;
    }

    /**
     * @return 设备ID主线程Handler
     */
    public static Handler getMainHandler() {
        return instance.handler;
    }

    /**
     * 设置Activity
     * @param activity Activity
     */
    public IDHelper setActivity(Activity activity) {
        builder.setActivity(activity);
        return instance;
    }

    /**
     * 设置监听器
     * @param l 设备ID监听器
     */
    public IDHelper setListener(OnDeviceIdListener l) {
        instance.builder.setListener(l);
        return this;
    }

    /**
     * 设置请求厂商接口API超时时间
     * @see IDHelper.Builder#setTimeout
     * @param timeout 超时毫秒
     */
    public IDHelper setTimeout(long timeout) {
        builder.setTimeout(timeout);
        return this;
    }

    /**
     * 刷新重新获取设备信息
     */
    public static void refresh() {
        // A call during a running request is ignored; after a run that finished the chain, the
        // listener is answered at once from the stored IdInfo without a new thread.
        if (instance.builder.isRequesting) return;
        if (getIdInfo().isRequested()) {
            instance.runOnUIThread(true);
            return;
        }
        instance.builder.isRequesting = true;
        new Thread(instance).start();
    }

    @Override
    protected void onWorker() throws Throwable {
        // The thread sleeps the full timeout however fast providers answer. With the 3000 ms
        // default, if Device finishes at 500 ms the listener gets IdInfo with requested true then;
        // at 3000 ms requested is set back to false and nothing more is posted because the
        // listener was cleared.
        if (!idInfo.isRequested()) {
            onRequestOfficial();
            Utils.sleep(builder.timeoutMillis);
        }
        runOnUIThread(false);
    }

    @Override
    protected void onError(Throwable e) {
        super.onError(e);
        // Ending the run here clears isRequesting so a later refresh can start again.
        runOnUIThread(false);
    }

    private void onRequestOfficial() {
        reflectIdClass(officialClass, new IDResultListener() {
            @Override public void onSuccess() { onRequestCnOaid(); }
            @Override public void onFailure() { onRequestCnOaid(); }
        });
    }

    private void onRequestCnOaid() {
        reflectIdClass(cnoaidClass, new IDResultListener() {
            @Override public void onSuccess() { onRequestDevice(); }
            @Override public void onFailure() { onRequestDevice(); }
        });
    }

    private void onRequestDevice() {
        reflectIdClass(deviceClass, new IDResultListener() {
            @Override public void onSuccess() { runOnUIThread(true); }
            @Override public void onFailure() { runOnUIThread(true); }
        });
    }

    /**
     * The class needs a public constructor taking (Application, IDResultListener); any Throwable,
     * such as a missing class or constructor, calls onFailure so the chain moves on. Otherwise the
     * chain advances only when the created object calls the listener it received.
     */
    private void reflectIdClass(String clz, final IDResultListener listener) {
        try {
            final Class<?> aClass = Class.forName(clz);
            Constructor<?> constructor = aClass.getConstructor(Application.class, IDResultListener.class);
            constructor.newInstance(builder.application, new IDResultListener() {
                @Override public void onSuccess() { listener.onSuccess(); }
                @Override public void onFailure() { listener.onSuccess(); }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onFailure();
        }
    }

    /**
     * 回调到主线程
     */
    private synchronized void runOnUIThread(boolean stop) {
        // Synchronized because both the worker thread and provider callbacks reach it within one
        // run.
        getIdInfo().setRequested(stop);
        builder.isRequesting = false;
        if (Utils.isEmpty(builder.listener)) return;
        Log.e(TAG, getIdInfo().toString());
        final OnDeviceIdListener listener = builder.listener;
        // Taking and clearing the listener first means whichever of chain end or timeout comes
        // first delivers, and the later call posts nothing.
        builder.setListener(null);
        handler.post(new Worker() {
            @Override
            protected void onWorker() throws Throwable {
                listener.onIdUpdated(getIdInfo());
            }
        });
    }

    //====================Builder静态内部类辅助类====================

    public static class Builder {
        private Activity activity;
        private Application application;
        private OnDeviceIdListener listener;
        /**
         * Both the sleep onWorker takes after starting the chain and the value getTimeout returns.
         */
        private long timeoutMillis = 3000;
        private boolean requestPermission = false;
        private boolean isRequesting = false;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            // One call fills both the Activity used for prompting and the Application used by
            // request and reflectIdClass.
            return setApplication(activity.getApplication());
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setListener(OnDeviceIdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setTimeout(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder requestPermissions(boolean isRequestPermission) {
            this.requestPermission = isRequestPermission;
            return this;
        }

        public Builder build(){
            return this;
        }
    }
}
