/*
 * Reports a game role's details to /v2/role and turns the reply into a listener callback. Status 1
 * gives 231 with the server's msg or a default text. Anything else, including unparseable JSON and
 * network failure, gives 232. A single shared instance holds the latest non-null activity, which
 * supplies the context for the common request parameters.
 */
package com.daldara.game.sdk.task.liulian;

import android.app.Activity;
import android.text.TextUtils;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpStandardResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报游戏角色信息（/v2/role）：成功 231，失败 232
 */
public class UpdateGameRoleTask {
    /**
     * Created on the first getInstance call; later calls only replace mActivity.
     */
    private static UpdateGameRoleTask instance;
    private Activity mActivity;

    private UpdateGameRoleTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * 传入的 activity 非空时替换之前保存的
     */
    public static synchronized UpdateGameRoleTask getInstance(Activity activity) {
        if (instance == null) {
            instance = new UpdateGameRoleTask(activity);
        } else if (activity != null) {
            instance.mActivity = activity;
        }
        return instance;
    }

    public void updateGameRole(final SDKCallBackListener listener, GameRoleInfo gameRoleInfo) {
        // Each role field is sent as text. The map is merged over the common parameters, so these
        // keys win on a clash.
        Map<String, String> map = new HashMap<>();
        map.put("serverId", gameRoleInfo.getServerId());
        map.put("serverName", gameRoleInfo.getServerName());
        map.put("roleId", gameRoleInfo.getRoleId());
        map.put("roleName", gameRoleInfo.getRoleName());
        map.put("roleLevel", gameRoleInfo.getRoleLevel());
        map.put("roleCTime", String.valueOf(gameRoleInfo.getRoleCTime()));
        map.put("balance", String.valueOf(gameRoleInfo.getBalance()));
        map.put("roleVip", gameRoleInfo.getRoleVip());
        map.put("reincarnation", gameRoleInfo.getReincarnation());
        map.put("fightingCapacity", gameRoleInfo.getFightingCapacity());
        map.put("partyName", gameRoleInfo.getPartyName());
        map.put("uploadType", String.valueOf(gameRoleInfo.getUploadType()));

        String url = SdkUrl.getNewUserUrl("/v2/role");
        TwitterRestClient.post(url, new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpStandardResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        try {
                            // The body is decoded as UTF-8. optInt returns 0 for a missing or
                            // non-numeric status, so that case reports 232.
                            JSONObject result = new JSONObject(new String(content, StandardCharsets.UTF_8));
                            String msg = result.optString("msg");
                            if (result.optInt("status") == 1) {
                                // An empty or missing msg (optString gives "") falls back to the
                                // fixed success text.
                                listener.callBack(231, TextUtils.isEmpty(msg) ? "角色信息上报成功" : msg);
                            } else {
                                listener.callBack(232, TextUtils.isEmpty(msg) ? "角色信息上报失败" : msg);
                            }
                        } catch (JSONException e) {
                            listener.callBack(232, "角色信息上报失败：数据解析异常");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, byte[] content,
                                          Throwable error) {
                        // Any network failure reports 232 whatever the status code, so the
                        // listener is called on this path too.
                        listener.callBack(232, "角色信息上报失败：网络请求失败");
                    }
                });
    }
}
