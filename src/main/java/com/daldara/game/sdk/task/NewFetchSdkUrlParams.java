/*
 * Builds a new map of the parameters sent with each SDK request: app id, channel, device
 * identifiers, the login token when one is stored, and the trumpet token when it is non-empty. The
 * caller's extra entries are copied last, so their keys override any common key with the same
 * name.
 */
package com.daldara.game.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 组装每个请求都带的公共参数
 */
public class NewFetchSdkUrlParams {
    private final Context mContext;

    public NewFetchSdkUrlParams(Context context) {
        mContext = context;
    }

    public Map<String, String> fetchParams(Map<String, String> extra) {
        Map<String, String> params = new HashMap<>();
        Utils utils = Utils.getInstance();
        // appid is added only once the SDK setting object exists; before that the key is absent
        // rather than empty.
        if (SdkManager.defaultSDK().getBoRanSdkSetting() != null) {
            params.put("appid", SdkManager.defaultSDK().getBoRanSdkSetting().getAppid());
        }
        params.put("channel", Utils.fmtNull(SdkManager.getChannel(), ""));
        params.put("deviceId", utils.getDeviceId(mContext));
        params.put("sdkVersion", String.valueOf(SdkManager.SDK_VERSION_CODE));
        params.put("imei", Utils.fmtNull(utils.getDeviceIMEI(), ""));
        params.put("oaid", Utils.fmtNull(utils.getDeviceOAID(), ""));
        params.put("mac", Utils.fmtNull(utils.getCurrentMAC(), ""));
        params.put("adid", Utils.fmtNull(utils.getDeviceADID(), ""));
        params.put("ua", Utils.fmtNull(utils.getUserAgent(), ""));
        UserCookies userCookies = UserCookies.getInstance(mContext);
        // token and mTrumpetToken are left out entirely, not sent empty, when there is no login or
        // no trumpet token.
        if (userCookies.isLogin()) {
            params.put("token", userCookies.getToken());
        }
        String trumpetToken = LoginDataContainer.getInstance().getTrumpetToken();
        if (!TextUtils.isEmpty(trumpetToken)) {
            params.put("mTrumpetToken", trumpetToken);
        }
        if (extra != null) {
            params.putAll(extra);
        }
        return params;
    }
}
