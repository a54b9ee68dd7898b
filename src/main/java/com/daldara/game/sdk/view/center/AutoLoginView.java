/*
 * Serves only as a holder for the switch-account callback interface and has no state or behaviour.
 */
package com.daldara.game.sdk.view.center;

/**
 * 自动登录相关的回调接口
 */
public class AutoLoginView {

    /**
     * 切换账号回调
     */
    public interface OnSwitchAccountListener {
        void onSwitchAccountListener();
    }
}
