/*
 * Drives login. With a platform SDK it hands off to platformLogin; otherwise it shows a dialog
 * hosting UserLoginView and swaps in UserRegisterView when a login type is picked. On a successful
 * local login it saves the user to UserCookies and the login history, stores the floating items in
 * LoginDataContainer, closes the dialog and reports 210 with userId and token. Results go to the
 * caller's listener when simple is true and to SdkManager's login listener otherwise. Because that
 * flag is set by platformLogin, platformLogin must run before any result is reported.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.FloatingItemInfo;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.OnLoginTypeListener;
import com.daldara.game.sdk.view.center.UserLoginView;
import com.daldara.game.sdk.view.center.UserRegisterView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录入口：有平台 SDK 时交给平台，否则显示本 SDK 的登录框（登录 / 三种注册）
 */
public class PlatformLogin implements OnLoginTypeListener, UserLoginView.OnLoginSuccessListener {
    private Activity mActivity;
    private IPlatformSdk mPlatformSdk;
    private SDKCallBackListener mListener;
    /**
     * Set by each platformLogin call and read by getResultListener, so it decides where both
     * platform and local results are sent.
     */
    private boolean mSimple;
    private Dialog mLoginDialog;

    public PlatformLogin(Activity activity, DaldaRaSdkSetting setting, IPlatformSdk platformSdk,
                         SDKCallBackListener listener) {
        mActivity = activity;
        mPlatformSdk = platformSdk;
        mListener = listener;
    }

    /**
     * @param simple false：登录成功后进入小号登录；true：结果直接交给调用方的回调
     */
    public void platformLogin(boolean simple) {
        mSimple = simple;
        if (mPlatformSdk != null) {
            mPlatformSdk.platformLogin(mActivity, simple, getResultListener());
            return;
        }
        mLoginDialog = new Dialog(mActivity, UtilResources.getStyleId("br_dialog_login"));
        mLoginDialog.setContentView(new UserLoginView(mActivity, this, this));
        // The dialog can be closed with back but not by tapping outside. A cancel reports 212 to
        // the caller's own listener whatever the value of simple.
        mLoginDialog.setCanceledOnTouchOutside(false);
        mLoginDialog.setCancelable(true);
        mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.callBack(212, "取消登录");
            }
        });
        mLoginDialog.show();
    }

    @Override
    public void onLoginClickListener(int type) {
        if (mLoginDialog != null) {
            // Replaces the login view with a register view for the chosen type in the same dialog.
            // If no dialog has been built yet, for example on the platform path, nothing happens.
            mLoginDialog.setContentView(new UserRegisterView(mActivity, type, this));
        }
    }

    @Override
    public void onLoginSuccess(Map<String, Object> data, String password) {
        JSONObject userData;
        try {
            // The user object may arrive as a JSONObject or as text. Anything else is stringified
            // and parsed, so a missing entry becomes the text "null", which fails to parse and
            // ends in the toast.
            Object value = data == null ? null : data.get("data");
            userData = value instanceof JSONObject ? (JSONObject) value : new JSONObject(String.valueOf(value));
        } catch (JSONException e) {
            Utils.getInstance().toast(mActivity, "登录失败：数据解析异常");
            // A parse failure only shows a toast: the dialog stays open and no result callback
            // fires.
            return;
        }
        String userId = userData.optString("userId");
        String account = userData.optString("account");
        String token = userData.optString("token");
        // Encoded by MD5Encode.authEncode with the device ID as its second argument. The same
        // encoded value goes to both UserCookies and the login history.
        String encodedPassword = new MD5Encode().authEncode(password,
                Utils.getInstance().getDeviceId(mActivity));

        UserCookies.getInstance(mActivity).saveUserInfo(userId, account, encodedPassword, token);
        // A failure writing the history is printed and ignored, so login still completes.
        try {
            new LoginHistoryService(mActivity).saveLoginHistory(userId, account, encodedPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing floating array yields an empty list, never null, and it replaces any list from
        // an earlier login.
        LoginDataContainer.getInstance().setFloatingItemList(parseFloatingItems(userData.optJSONArray("floating")));

        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }

        JSONObject result = new JSONObject();
        try {
            // Only userId and token are reported; optString gives "" for missing keys, so the
            // payload can be {"userId":"","token":""}.
            result.put("userId", userId);
            result.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getResultListener().callBack(210, result.toString());
    }

    private SDKCallBackListener getResultListener() {
        // Evaluated at call time from mSimple, so it follows the value set by the latest
        // platformLogin call.
        return mSimple ? mListener : SdkManager.defaultSDK().getOnLoginListener();
    }

    private List<FloatingItemInfo> parseFloatingItems(JSONArray array) {
        List<FloatingItemInfo> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped instead of failing the whole list.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            FloatingItemInfo info = new FloatingItemInfo();
            info.setName(item.optString("name"));
            info.setIcon(item.optString("icon"));
            info.setLinkUrl(item.optString("linkUrl"));
            // hasNewMsg counts as set when it is JSON true or the number 1; optBoolean also
            // accepts the string "true", and optInt accepts "1".
            info.setHasNewMsg(item.optBoolean("hasNewMsg") || item.optInt("hasNewMsg") == 1);
            items.add(info);
        }
        return items;
    }
}
