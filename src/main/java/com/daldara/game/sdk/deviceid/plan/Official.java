/*
 * Starts the vendor OAID service through MdidSdkCore.InitSdk25 and reports to the listener at most
 * once. The result can arrive later through the IIdentifierListener callback. If InitSdk25 returns
 * anything other than RESULT_DELAY, the constructor reports failure immediately. mFinished lets
 * whichever of these two paths comes first win and drops the other.
 */
package com.daldara.game.sdk.deviceid.plan;

import android.app.Application;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.callback.IDResultListener;
import com.daldara.game.sdk.deviceid.utils.Utils;
import com.weltania.oaid.MdidSdkCore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 方案一：通过 MdidSdkCore（厂商 OAID 服务）获取 OAID。
 * 结果在主线程异步回调，这里不等待；结果写入 IDHelper.getIdInfo() 后通知监听器（只通知一次）。
 */
public class Official {
    /** MdidSdkCore 的“延迟回调结果”返回码：结果稍后经回调送达 */
    private static final int RESULT_DELAY = 1008614;
    private final IDResultListener mListener;
    /**
     * compareAndSet from false to true lets only the first of the callback and the return-code
     * check report, even when they run on different threads.
     */
    private final AtomicBoolean mFinished = new AtomicBoolean(false);

    public Official(Application application, IDResultListener listener) {
        mListener = listener;
        int code = MdidSdkCore.InitSdk25(application, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                // Every part must hold: isSupport, a non-null supplier that reports support, and a
                // non-empty OAID. Any missing part counts as failure and leaves the stored OAID
                // unchanged.
                if (isSupport && supplier != null && supplier.isSupported() && !Utils.isEmpty(supplier.getOAID())) {
                    IDHelper.getIdInfo().setOAID(supplier.getOAID());
                    finish(true);
                } else {
                    finish(false);
                }
            }
        });
        // 其他返回码表示不会再有回调
        if (code != RESULT_DELAY) {
            finish(false);
        }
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
