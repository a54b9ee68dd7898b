/*
 * Keeps a single static ActivityLifecycleCallbacks instance whose methods all do nothing, and lets
 * callers remove it from an Application.
 */
package com.daldara.game.sdk.liefycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 持有 SDK 的 Activity 生命周期回调对象，只提供注销
 */
public class ActivityLifecycle {

    /**
     * Static and final, so unregister always passes the same object a registration would use.
     * Removal finds the callback by equality, which for this anonymous class means identity, so a
     * new instance would not match.
     */
    private static final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * 注销生命周期回调；从未注册过时什么也不做
     */
    public static void unregister(Application application) {
        // A null application returns quietly instead of throwing.
        if (application == null) {
            return;
        }
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }
}
