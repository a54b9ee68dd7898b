/*
 * Single-method callback that receives a result code and a message.
 */
package com.daldara.game.sdk;

/**
 * SDK 结果回调
 */
public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
