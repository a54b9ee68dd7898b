/*
 * Base handler for requests that show a waiting dialog. onFinish dismisses the shared progress
 * dialog and onFailure shows a generic retry toast, so subclasses supply only onSuccess.
 */
package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * 带等待框的网络请求回调：结束时关闭等待框，失败时提示
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler extends SdkAsyncHttpStandardResponseHandler {
    protected Activity mActivity;

    public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onFinish() {
        Utils.getInstance().dissmissProgress();
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, byte[] content, Throwable error) {
        Utils.getInstance().toast(mActivity, "网络请求失败，请重试");
    }
}
