package com.daldara.game.sdk;

import android.app.Application;

/**
 * 游戏可继承的 SDK Application
 */
public class DaldaRaApplication extends Application {
}
