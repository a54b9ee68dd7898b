package com.daldara.game.sdk.deviceid.callback;

/**
 * 单个设备 ID 获取方案的结果回调
 */
public interface IDResultListener {
    /**
     * Plans report here after writing their result into IDHelper.getIdInfo().
     */
    void onSuccess();

    void onFailure();
}
