/*
 * Single-method callback that receives the shared IdInfo once device ID collection ends.
 */
package com.daldara.game.sdk.deviceid.callback;

import com.daldara.game.sdk.deviceid.bean.IdInfo;

/**
 * 设备 ID 获取结束的回调（主线程）
 */
public interface OnDeviceIdListener {
    void onIdUpdated(IdInfo info);
}
