/*
 * Callback contract for HTTP results: subclasses must handle success and failure, and onFinish
 * does nothing by default.
 */
package com.daldara.game.sdk.task;

import java.util.Map;

/**
 * 网络请求结果回调，在主线程执行
 */
public abstract class SdkAsyncHttpStandardResponseHandler {

    public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] content);

    public abstract void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error);

    public void onFinish() {
    }
}
