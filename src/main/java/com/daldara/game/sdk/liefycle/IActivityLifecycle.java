/*
 * Lifecycle events an implementation receives for an Activity. It includes onRestart, onNewIntent
 * and onActivityResult, which Application.ActivityLifecycleCallbacks does not provide, so the
 * hosting Activity has to forward each event itself.
 */
package com.daldara.game.sdk.liefycle;

import android.app.Activity;
import android.content.Intent;

/**
 * 平台 SDK 与广告 SDK 接收的 Activity 生命周期
 */
public interface IActivityLifecycle {
    void onCreate(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
