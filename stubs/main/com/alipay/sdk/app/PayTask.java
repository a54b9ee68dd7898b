// Stand-in for the Alipay client SDK's PayTask (billing is an outside service). payV2 answers
// "unpaid" (6001, 用户取消) unless a test has set the next answer with setNextResult, which is
// used for one call only.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付任务
 */
public class PayTask {
    private static String mNextResultStatus;
    private static String mNextMemo;

    public PayTask(Activity activity) {
    }

    /**
     * 设置下一次 payV2 的结果（只用一次）
     */
    public static synchronized void setNextResult(String resultStatus, String memo) {
        mNextResultStatus = resultStatus;
        mNextMemo = memo;
    }

    /**
     * Ignores orderInfo and showLoading and opens no payment screen, unlike Alipay's PayTask.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        synchronized (PayTask.class) {
            if (mNextResultStatus != null) {
                result.put("resultStatus", mNextResultStatus);
                result.put("memo", mNextMemo == null ? "" : mNextMemo);
                mNextResultStatus = null;
                mNextMemo = null;
            } else {
                result.put("resultStatus", "6001");
                result.put("memo", "用户取消");
            }
        }
        result.put("result", "");
        return result;
    }
}
