/*
 * Receives a pay result; Alipay posts 1 with the order number, or 2 with a reason.
 */
package com.daldara.game.sdk.task;

/**
 * 支付插件结果回调
 */
public interface PayPlatformCallBackListener {
    void callBack(int code, String msg);
}
