/*
 * Posts to the server init endpoint and stores the returned data object in InitDataContainer. On
 * success it reports 101 to SdkManager's init listener, then calls the optional
 * OnLiuLianInitCompleteListener. Each failure path, whether a bad status, a parse error or a
 * network error, goes through onInitFail, which marks init as failed and reports 103. The reply's
 * msg is used as the callback text when it is non-empty.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * SDK 服务器初始化（/v2/init）：成功保存初始化数据并回调 101，失败回调 103
 */
public class PlatformInit {
    private Activity mActivity;
    private DaldaRaSdkSetting mSetting;

    public PlatformInit(Activity activity, DaldaRaSdkSetting setting, IPlatformSdk platformSdk) {
        mActivity = activity;
        mSetting = setting;
    }

    public void initPlatform(final OnLiuLianInitCompleteListener listener) {
        String url = SdkUrl.getNewUserUrl("/v2/init");
        // The URL is logged only when a setting is present and debug mode is on.
        if (mSetting != null && mSetting.isDEBUG()) {
            Log.i(SdkManager.DaldaRaSdkTag, "init url：" + url);
        }
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(null),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        // Declared outside the try so that only parsing sits inside the
                        // JSONException handler, while storing and callbacks run after it. An
                        // exception thrown by a callback is therefore not reported as a parse
                        // error.
                        JSONObject data;
                        String msg;
                        try {
                            JSONObject result = new JSONObject(new String(content, StandardCharsets.UTF_8));
                            msg = result.optString("msg");
                            // optInt gives 0 when status is missing, so a reply without status
                            // counts as a failure.
                            if (result.optInt("status") != 1) {
                                onInitFail(TextUtils.isEmpty(msg) ? "初始化失败" : msg);
                                return;
                            }
                            data = result.getJSONObject("data");
                        } catch (JSONException e) {
                            onInitFail("初始化失败：数据解析异常");
                            return;
                        }
                        // Stored before the 101 callback, so the init listener can already read
                        // the data when it is called.
                        InitDataContainer.getInstance().setInitData(data);
                        SdkManager.defaultSDK().getOnInitListener().callBack(101,
                                TextUtils.isEmpty(msg) ? "初始化成功" : msg);
                        if (listener != null) {
                            listener.onLiuLianInitComplete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content,
                                          Throwable error) {
                        // A positive HTTP status is appended in full-width parentheses, e.g. 500
                        // gives 初始化失败：网络请求失败（500）. A status of 0 or below adds nothing.
                        onInitFail("初始化失败：网络请求失败" + (statusCode > 0 ? "（" + statusCode + "）" : ""));
                    }
                });
    }

    private void onInitFail(String reason) {
        // Clears the success flag before notifying, so the 103 listener already sees the failed
        // state.
        InitDataContainer.getInstance().setInitSuc(false);
        SdkManager.defaultSDK().getOnInitListener().callBack(103, reason);
    }

    /**
     * Called only on success, after the 101 callback; a failed init never reaches it.
     */
    public interface OnLiuLianInitCompleteListener {
        void onLiuLianInitComplete();
    }
}
