/*
 * Plain mutable holder of SDK settings, such as the one passed to IAdvertisingSdk.adsInitialized.
 * lockFloatingCannelStatus starts at 1 and here has only a getter, so the copy constructor is the
 * way a different value is carried over.
 */
package com.daldara.game.sdk;

/**
 * SDK 配置：应用 id、应用 key、调试开关、屏幕方向与浮标方式
 */
public class DaldaRaSdkSetting {
    private String appid;
    private String appkey;
    private boolean DEBUG;
    private int orientation;
    /**
     * 1：使用本 SDK 浮标；2：使用平台浮标
     */
    private int lockFloatingCannelStatus = 1;

    public DaldaRaSdkSetting() {
    }

    /**
     * Copies all five fields one by one; passing a null setting throws NullPointerException.
     */
    public DaldaRaSdkSetting(DaldaRaSdkSetting setting) {
        this.appid = setting.appid;
        this.appkey = setting.appkey;
        this.DEBUG = setting.DEBUG;
        this.orientation = setting.orientation;
        this.lockFloatingCannelStatus = setting.lockFloatingCannelStatus;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLockFloatingCannelStatus() {
        return lockFloatingCannelStatus;
    }
}
