package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;

import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.daldara.game.sdk.deviceid.utils.Utils;
import com.weltania.github.gzuliyujiang.oaid.DeviceID;
import com.weltania.github.gzuliyujiang.oaid.IGetter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 方案二：通过 OAID 库（DeviceID.getOAID）获取 OAID，写入 IDHelper.getIdInfo() 后通知监听器（只通知一次）。
 */
public class CNOaid {
    private final IDResultListener mListener;
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    public CNOaid(Application application, IDResultListener listener) {
        mListener = listener;
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                if (Utils.isEmpty(result)) {
                    finish(false);
                    return;
                }
                IDHelper.getIdInfo().setOAID(result);
                finish(true);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                finish(false);
            }
        });
    }

    private void finish(boolean success) {
        if (!mFinished.compareAndSet(false, true)) {
            return;
        }
        if (success) {
            mListener.onSuccess();
        } else {
            mListener.onFailure();
        }
    }
}
