/*
 * Asks the OAID library for an OAID as soon as it is constructed, and reports the outcome through
 * the given IDResultListener. A library error and an empty result both map to onFailure.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;

import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.daldara.game.sdk.deviceid.utils.Utils;
import com.weltania.github.gzuliyujiang.oaid.DeviceID;
import com.weltania.github.gzuliyujiang.oaid.IGetter;

/**
 * 方案二：通过 OAID 库（DeviceID.getOAID）获取 OAID，写入 IDHelper.getIdInfo() 后通知监听器。
 */
public class CNOaid {

    public CNOaid(Application application, final IDResultListener listener) {
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                // A null or empty result counts as failure and leaves the stored OAID untouched,
                // so any value set by another plan stays in place.
                if (Utils.isEmpty(result)) {
                    listener.onFailure();
                    return;
                }
                IDHelper.getIdInfo().setOAID(result);
                listener.onSuccess();
            }

            @Override
            public void onOAIDGetError(Exception error) {
                listener.onFailure();
            }
        });
    }
}
