/*
 * Contract for an attribution SDK that AdsSdkPlugin loads by class name. It names its platform,
 * exposes a lifecycle hook, and receives one call for each game event: init, registration, login,
 * payment, logout, role events and quit.
 */
package com.daldara.game.sdk.advertising;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.liefycle.IActivityLifecycle;
import com.daldara.game.sdk.platform.PayData;

/**
 * 广告归因 SDK，由游戏的其它模块实现
 */
public interface IAdvertisingSdk {
    String getAdsPlatform();

    IActivityLifecycle getLifecycle();

    void adsInitialized(Activity activity, DaldaRaSdkSetting setting);

    void userRegistered(Activity activity, String data);

    void userLogged(Activity activity, String data);

    void userPaid(Activity activity, PayData payData);

    void userLogout(Activity activity);

    void roleEvent(Activity activity, GameRoleInfo gameRoleInfo);

    void gameHasQuit(Activity activity);
}
