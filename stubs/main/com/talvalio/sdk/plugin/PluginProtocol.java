// Stand-in for the channel plug-in host's PluginProtocol (the host program that loads
// OppoSdkEnginePlugin is not part of this project). Only the methods the plug-in implements.
package com.talvalio.sdk.plugin;

import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道插件协议：宿主通过它调用渠道插件
 */
public interface PluginProtocol {
    void initApplication(Context context);

    void initActivity(Context context);

    void login(Context context);

    void logout();

    void accountSwitch(Context context);

    void uploadRole(Map map);

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> getPayExt();

    JSONObject getLoginData();

    JSONObject getPayData();

    void pay(JSONObject payData) throws JSONException;

    HashMap<String, Object> geyPayResult();

    void verifyRealName(RealNameCallBack realNameCallBack);

    boolean isLogined();

    void onDestory(Context context);

    void splashAction(Context context);

    void onExit(ExitListener exitListener);
}
