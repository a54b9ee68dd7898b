/*
 * Looks up the user's real-name age. When setPlatformSdk has supplied a platform SDK, it delegates
 * to that; otherwise it posts to the SDK server. The server reply is parsed as UTF-8 JSON, and
 * only status 1 with a data.age value produces the age message from Utils.formatAgeMsg. Every
 * other outcome, including a parse or network failure, gets a message describing the failure.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 实名年龄段查询：有平台 SDK 时交给平台，否则查询 /v2/user/real_name_info（成功 261，失败 262）
 */
public class PlatformAdult {
    /**
     * Lazily created singleton guarded by the synchronized getInstance; the context it holds is
     * the most recent non-null one passed in.
     */
    private static PlatformAdult instance;
    private Context mContext;
    private IPlatformSdk mPlatformSdk;

    private PlatformAdult(Context context) {
        mContext = context;
    }

    /**
     * 传入的 context 非空时替换之前保存的
     */
    public static synchronized PlatformAdult getInstance(Context context) {
        // The first call stores its context even if that context is null; later calls swap it only
        // for a non-null one. For example, getInstance(a) then getInstance(null) keeps a, and a
        // later getInstance(b) replaces it with b.
        if (instance == null) {
            instance = new PlatformAdult(context);
        } else if (context != null) {
            instance.mContext = context;
        }
        return instance;
    }

    public void setPlatformSdk(IPlatformSdk platformSdk) {
        mPlatformSdk = platformSdk;
    }

    public void checkAge(final SDKCallBackListener listener) {
        if (mPlatformSdk != null) {
            // The platform receives null when the stored context is an Application or other
            // non-Activity context.
            Activity activity = mContext instanceof Activity ? (Activity) mContext : null;
            mPlatformSdk.checkAge(activity, listener);
            return;
        }
        String url = SdkUrl.getNewUserUrl("/v2/user/real_name_info");
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mContext).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        try {
                            JSONObject result = new JSONObject(new String(content, StandardCharsets.UTF_8));
                            // optInt gives 0 for a missing status, so a reply without status is
                            // treated as a failure.
                            if (result.optInt("status") == 1) {
                                // getJSONObject and getInt throw when data or age is missing,
                                // which sends control to the JSONException branch and reports 262
                                // instead of using a default age.
                                int age = result.getJSONObject("data").getInt("age");
                                listener.callBack(261, Utils.formatAgeMsg(age));
                            } else {
                                String msg = result.optString("msg");
                                listener.callBack(262, TextUtils.isEmpty(msg) ? "获取实名信息失败" : msg);
                            }
                        } catch (JSONException e) {
                            listener.callBack(262, "获取实名信息失败：数据解析异常");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content,
                                          Throwable error) {
                        listener.callBack(262, "获取实名信息失败：网络请求失败");
                    }
                });
    }
}
