/*
 * Runs an Alipay payment for one order. doAlipay puts its three string arguments in a fixed order
 * according to type, encodes out_trade_no, subject and total_amount into an order string, and
 * calls PayTask.payV2 on a new background thread. The result is posted back through a main-looper
 * Handler, so the listener runs on the UI thread.
 */
package com.daldara.game.sdk.task.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 支付宝支付：在子线程调用 PayTask，结果回到主线程（成功 1 + 订单号，否则 2 + 提示）
 */
public class Alipay {
    private static final String RESULT_SUCCESS = "9000";
    private Activity mActivity;
    /**
     * Bound to the main looper, so results posted from the worker thread reach the UI thread
     * whichever thread called doAlipay.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public Alipay(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param type 1：参数依次为 (商品名, 金额, 订单号)；2：依次为 (订单号, 商品名, 金额)
     */
    public void doAlipay(String a, String b, String c, int type, final PayPlatformCallBackListener listener) {
        final String orderNum;
        final String productName;
        final String money;
        // Any type other than 1 uses the (order number, product name, money) order, not only type
        // 2.
        if (type == 1) {
            productName = a;
            money = b;
            orderNum = c;
        } else {
            orderNum = a;
            productName = b;
            money = c;
        }
        // LinkedHashMap keeps insertion order, so the encoded string lists out_trade_no, subject
        // and total_amount in that order.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("out_trade_no", orderNum);
        order.put("subject", productName);
        order.put("total_amount", money);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStatus = null;
                String memo;
                try {
                    Map<String, String> result = new PayTask(mActivity).payV2(TwitterRestClient.encode(order), true);
                    resultStatus = result == null ? null : result.get("resultStatus");
                    memo = result == null ? "支付失败" : result.get("memo");
                } catch (Exception e) {
                    memo = "支付失败：" + e.getMessage();
                }
                // Only the exact status "9000" counts as success; a null result, an exception or
                // any other status all give code 2.
                final boolean success = RESULT_SUCCESS.equals(resultStatus);
                final String failMsg = memo;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed: the payment still runs and its result is
                        // dropped.
                        if (listener == null) {
                            return;
                        }
                        if (success) {
                            listener.callBack(1, orderNum);
                        } else {
                            listener.callBack(2, failMsg);
                        }
                    }
                });
            }
        }).start();
    }
}
