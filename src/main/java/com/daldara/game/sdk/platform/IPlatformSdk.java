/*
 * Contract for a channel platform SDK. PlatformLogin and PlatformAdult call it in place of their
 * built-in flows whenever one is set. getLifecycle supplies the IActivityLifecycle that activity
 * events should be forwarded to. Results come back through SDKCallBackListener, or
 * PlatformCallBackListener for logout.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.liefycle.IActivityLifecycle;

/**
 * 渠道平台 SDK，由游戏的其它模块实现
 */
public interface IPlatformSdk {
    String getPlatformName(Activity activity);

    IActivityLifecycle getLifecycle();

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    void setOnLogoutListener(SDKCallBackListener listener);

    /**
     * simple comes straight from PlatformLogin.platformLogin, and the listener passed is the one
     * that PlatformLogin selects from that flag.
     */
    void platformLogin(Activity activity, boolean simple, SDKCallBackListener listener);

    void platformPay(Activity activity, PayData payData, SDKCallBackListener listener);

    /**
     * PlatformAdult passes a null activity when its stored context is not an Activity, so
     * implementations must handle null.
     */
    void checkAge(Activity activity, SDKCallBackListener listener);

    void commitGameRole(Activity activity, GameRoleInfo gameRoleInfo);

    void logoutPlatformSDK(Activity activity, PlatformCallBackListener listener);

    void showFloatView(Activity activity);

    void closeFloatView(Activity activity);

    boolean exitGame(Activity activity, int keyCode, KeyEvent event, SDKCallBackListener listener);
}
