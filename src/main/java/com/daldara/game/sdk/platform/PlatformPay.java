/*
 * Starts a payment for the order held in SdkManager.payData. When a platform SDK has been set
 * through setPlatformSdk, the order and the SDK's pay listener go to that SDK and the method
 * returns. Otherwise SDKActivity is launched with some order fields as extras, plus a full
 * pay-page URL built by getPayUrl. The single instance holds the platform SDK reference, so
 * setPlatformSdk must run before platformPay for the delegated path to be taken.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.util.SdkUrl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付入口：有平台 SDK 时交给平台，否则在 SDKActivity 中打开支付页面（/v2/pay）
 */
public class PlatformPay {
    /**
     * Created lazily in getInstance; synchronizing on the class stops two threads from each
     * creating an instance.
     */
    private static PlatformPay instance;
    /**
     * Null until setPlatformSdk is called; setting it back to null sends later payments to the web
     * pay page again.
     */
    private IPlatformSdk mPlatformSdk;

    private PlatformPay() {
    }

    public static synchronized PlatformPay getInstance() {
        if (instance == null) {
            instance = new PlatformPay();
        }
        return instance;
    }

    public void setPlatformSdk(IPlatformSdk platformSdk) {
        mPlatformSdk = platformSdk;
    }

    public void platformPay(Activity activity) {
        // This is shared static state, and it must be set before the call because the fallback
        // path reads its fields without a null check.
        PayData payData = SdkManager.payData;
        if (mPlatformSdk != null) {
            mPlatformSdk.platformPay(activity, payData, SdkManager.defaultSDK().getOnPayListener());
            return;
        }
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtra("KEY_MONEY", payData.getMoney());
        intent.putExtra("KEY_PRDUCTNAME", payData.getProductName());
        intent.putExtra("KEY_EXTINFO", payData.getExtInfo());
        intent.putExtra("KEY_SERVERID", payData.getServerId());
        intent.putExtra("KEY_ROLEID", payData.getRoleId());
        intent.putExtra("KEY_ROLENAME", payData.getRoleName());
        // The URL is built before startActivity, so collecting the device and login parameters
        // happens on the caller's thread.
        intent.putExtra("KEY_PAY_URL", getPayUrl(activity, payData));
        activity.startActivity(intent);
    }

    /**
     * 支付页面地址：公共参数加订单信息，作为 URL 查询串
     */
    private String getPayUrl(Activity activity, PayData payData) {
        // Numeric fields become text through String.valueOf. fetchParams copies this map over the
        // common parameters, so on any shared key the order value wins.
        Map<String, String> order = new HashMap<>();
        order.put("money", String.valueOf(payData.getMoney()));
        order.put("productName", payData.getProductName());
        order.put("productDec", payData.getProductDec());
        order.put("productId", payData.getProductId());
        order.put("productCount", String.valueOf(payData.getProductCount()));
        order.put("currencyName", payData.getCurrencyName());
        order.put("exchangeRate", String.valueOf(payData.getExchangeRate()));
        order.put("extInfo", payData.getExtInfo());
        order.put("serverId", payData.getServerId());
        order.put("serverName", payData.getServerName());
        order.put("roleId", payData.getRoleId());
        order.put("roleName", payData.getRoleName());
        order.put("roleLevel", payData.getRoleLevel());
        order.put("balance", String.valueOf(payData.getBalance()));
        order.put("roleVip", payData.getRoleVip());
        order.put("partyName", payData.getPartyName());
        try {
            return SdkUrl.getNewUserUrl("/v2/pay") + "?"
                    + TwitterRestClient.encode(new NewFetchSdkUrlParams(activity).fetchParams(order));
        } catch (IOException e) {
            // If encoding throws, the bare page address with no query string is returned, so the
            // page opens without order or device parameters.
            return SdkUrl.getNewUserUrl("/v2/pay");
        }
    }
}
