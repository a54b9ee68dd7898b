/*
 * Carries a platform result as an int code, a string code and a success flag, as used by
 * IPlatformSdk.logoutPlatformSDK.
 */
package com.daldara.game.sdk.platform;

/**
 * 平台 SDK 结果回调
 */
public interface PlatformCallBackListener {
    void callBack(int resultCode, String code, boolean success);
}
