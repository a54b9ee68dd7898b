package com.daldara.game.sdk.view.center;

/**
 * 登录界面注册入口回调：1 一键注册，2 手机注册，4 账号注册
 */
public interface OnLoginTypeListener {
    /**
     * type is 1, 2 or 4; UserRegisterView treats any value other than 2 or 4 as 1.
     */
    void onLoginClickListener(int type);
}
