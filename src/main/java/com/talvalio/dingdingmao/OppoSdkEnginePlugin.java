/*
 * Bridges the plugin framework's PluginProtocol to the game SDK behind SdkManager. initActivity
 * must run first: it stores the activity that every later SDK call and toast uses, reads appid and
 * appkey from the channel configuration, and registers the logout listener. login waits two
 * seconds, then keeps the token and userId from a successful result, which getLoginData later
 * returns; uploadRole and pay turn the game's maps and JSON into SDK beans. Login outcomes flow
 * back through ChannelSdkManager, and logouts through ChannelListenerContainer with result 7 on
 * each logout path.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.SDKCallbackListenerNullException;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.util.UserCookies;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoSdkEnginePlugin implements PluginProtocol {

    /**
     * Set only by initActivity and null before it; every SDK call and toast in this class uses it,
     * and isLogined treats null as not logged in.
     */
    private static Activity sActivity;
    private static String TAG = "OppoSdkEnginePlugin";
    /**
     * The role fields are overwritten by each uploadRole call and feed the bean built in that same
     * call.
     */
    private String gameRoleId;
    private String gameRoleName;
    private String gameRoleGrade;
    private String roleServiceID;
    private String roleServiceName;
    private JsonObjectCoder mJsonObjectCoder;
    /**
     * token and userId stay null until a login result with code 210 parses; getLoginData reads
     * them.
     */
    private String token;
    private String userId;
    private String level;

    @Override
    public void initApplication(Context context) {
        // Only logs the configured appkey; a JSONException from the lookup is printed and then
        // ignored.
        try {
            Log.e("opposdk","SDKinit"+ Configurationer.getChannelConf().getValue("appkey").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initActivity(Context context) {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException before the SDK is initialised.
        sActivity = (Activity) context;
        try {
            // If either configuration lookup throws JSONException, initSDK is skipped, but the
            // logout listener below is still registered because it sits outside this try.
            DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
            setting.setAppid(Configurationer.getChannelConf().getValue("appid").toString());
            setting.setAppkey(Configurationer.getChannelConf().getValue("appkey").toString());
            setting.setDEBUG(false);
            setting.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The init callback only logs or toasts: code 101 logs, code 103 shows a toast with
            // the code and message, and no branch notifies the plugin framework.
            SdkManager.defaultSDK().initSDK(sActivity, setting, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 101:
                            Log.i(SdkManager.DaldaRaSdkTag, "初始化成功");
                            Log.i(SdkManager.DaldaRaSdkTag, "当前渠道为：" + SdkManager.getChannel());
                            break;
                        case 103:
                            showToast("初始化失败：code= " + code + " _ msg=" + msg);
                            Log.i(SdkManager.DaldaRaSdkTag, "当前渠道为：" + SdkManager.getChannel());
                            break;
                        default:
                            String out = String.format(Locale.getDefault(), "初始化失败（其它）：" +
                                    "code=%d _ msg=%s", code, msg);
                            break;
                    }
                }
            });
        }catch (SDKCallbackListenerNullException | JSONException e) {
            e.printStackTrace();
        }
        // Codes 215 and 216 both report result 7 to the framework and differ only in toast text;
        // other codes are ignored.
        SdkManager.defaultSDK().setOnLogoutListener(new SDKCallBackListener() {
            @Override
            public void callBack(int code, String msg) {
                if (code == 215) {
                    Toast.makeText(sActivity, "注销成功", Toast.LENGTH_SHORT).show();
                    ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
                } else if (code == 216) {
                    Toast.makeText(sActivity, "切换账号成功", Toast.LENGTH_SHORT).show();
                    ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
                }
            }
        });
    }

    private void showToast(String msg) {
        Toast.makeText(sActivity, "[Demo端] -> \n" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void login(Context context) {
        // new Handler() binds to the looper of the thread calling login, so that thread must have
        // one; the SDK login starts 2000 ms later on that same thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkManager.defaultSDK().login(sActivity, new SDKCallBackListener() {
                        @Override
                        public void callBack(int code, String msg) {
                            String out;
                            switch (code) {
                                case 210:
                                    try {
                                        // msg must be JSON holding token and userId; if parsing or
                                        // either key fails, the JSONException skips
                                        // onChannelLogined(1, ...), but the floating button below
                                        // is still shown.
                                        JSONObject jsonObject = new JSONObject(msg);
                                        token = jsonObject.getString("token");
                                        userId = jsonObject.getString("userId");
                                        Log.e("opposdk","userId"+userId);
                                        ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    SdkManager.defaultSDK().showFloatingButton(sActivity);
                                    out = "登录成功";
                                    Log.i(SdkManager.DaldaRaSdkTag, out);
                                    break;
                                // A cancel (212) shows a toast and reaches the channel manager as
                                // a failed login.
                                case 212:
                                    showToast("取消登录");
                                    ChannelSdkManager.getInstance().onChannelLogined(2, "login cancel", null);
                                    break;
                                default:
                                    // Any code other than 210 and 212 reports result 2, as a
                                    // cancel does, differing only in the message text.
                                    out = String.format(Locale.getDefault(), "登录失败：" +"code=%d _ msg=%s", code, msg);
                                    Log.i(SdkManager.DaldaRaSdkTag, out);
                                    ChannelSdkManager.getInstance().onChannelLogined(2, "login Failure", null);
                                    break;
                            }
                        }
                    });
                } catch (SDKCallbackListenerNullException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    @Override
    public void logout() {
        try {
            // Only code 271 reports logout (result 7) to the framework; any other code is dropped.
            SdkManager.defaultSDK().logoutSDK(sActivity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    if (code == 271) {
                        Log.i(SdkManager.DaldaRaSdkTag, "SDK登出成功");
                        ChannelListenerContainer.getInstance().onResult(7, "LOGOUT SUCCESS", null);
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public void uploadRole(Map map) {
        // Every listed key must be present: map.get returns null for an absent key, and toString
        // on it throws NullPointerException before any report is sent.
        gameRoleId = map.get("role_id").toString();
        gameRoleName = map.get("role_name").toString();
        gameRoleGrade = map.get("level").toString();
        roleServiceID = map.get("server_id").toString();
        roleServiceName = map.get("server_name").toString();
        String type = map.get("type").toString();
        level = map.get("level").toString();
        Log.e("uploadRole", "gameRoleId"+ gameRoleId);
        Log.e("uploadRole", "gameRoleName"+  gameRoleName);
        Log.e("uploadRole", "gameRoleGrade"+  gameRoleGrade);
        Log.e("uploadRole", "roleServiceID"+ roleServiceID);
        Log.e("uploadRole", "roleServiceName"+ roleServiceName);
        // type selects the upload type: create sends 3, upgrade 4, start 2; any other type stores
        // the role fields but reports nothing. The three beans differ only in that value.
        if (type.equals("create")) {
            try {
                GameRoleInfo bean = new GameRoleInfo();
                bean.setServerId(roleServiceID);
                bean.setServerName(roleServiceName);
                bean.setRoleId(gameRoleId);
                bean.setRoleName(gameRoleName);
                bean.setRoleLevel(gameRoleGrade);
                // Creation time is in whole seconds: for example 5,999 ms divides down to 5.
                bean.setRoleCTime(System.currentTimeMillis()/1000);
                // Balance, VIP, reincarnation, fighting capacity and party name are fixed values,
                // not taken from the map.
                bean.setBalance(1.0f);
                bean.setRoleVip("0");
                bean.setReincarnation("0");
                bean.setFightingCapacity("0");
                bean.setPartyName("无帮派");
                bean.setUploadType(3);
                // The report callback is empty, so a failed report is neither retried nor passed
                // on to the game.
                SdkManager.defaultSDK().reportGameRole(sActivity, bean, new SDKCallBackListener() {
                    @Override
                    public void callBack(int code, String msg) {

                    }
                });
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }



        if (type.equals("upgrade")) {
            try {
                GameRoleInfo bean = new GameRoleInfo();
                bean.setServerId(roleServiceID);
                bean.setServerName(roleServiceName);
                bean.setRoleId(gameRoleId);
                bean.setRoleName(gameRoleName);
                bean.setRoleLevel(gameRoleGrade);
                bean.setRoleCTime(System.currentTimeMillis()/1000);
                bean.setBalance(1.0f);
                bean.setRoleVip("0");
                bean.setReincarnation("0");
                bean.setFightingCapacity("0");
                bean.setPartyName("无帮派");
                bean.setUploadType(4);
                SdkManager.defaultSDK().reportGameRole(sActivity, bean, new SDKCallBackListener() {
                    @Override
                    public void callBack(int code, String msg) {

                    }
                });
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }
        if (type.equals("start")) {
            try {
                GameRoleInfo bean = new GameRoleInfo();
                bean.setServerId(roleServiceID);
                bean.setServerName(roleServiceName);
                bean.setRoleId(gameRoleId);
                bean.setRoleName(gameRoleName);
                bean.setRoleLevel(gameRoleGrade);
                bean.setRoleCTime(System.currentTimeMillis()/1000);
                bean.setBalance(1.0f);
                bean.setRoleVip("0");
                bean.setReincarnation("0");
                bean.setFightingCapacity("0");
                bean.setPartyName("无帮派");
                bean.setUploadType(2);
                SdkManager.defaultSDK().reportGameRole(sActivity, bean, new SDKCallBackListener() {
                    @Override
                    public void callBack(int code, String msg) {

                    }
                });
            } catch (SDKCallbackListenerNullException e) {
                e.printStackTrace();
            }
        }



    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String, Object> map = new HashMap<>();
        // getPayExt returns this same single fixed entry.
        map.put("channel_sdk_version", "1.0.0");
        return map;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        // Always null; login results reach the framework through the ChannelSdkManager calls in
        // login instead.
        return null;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel_sdk_version", "1.0.0");
        return map;
    }

    @Override
    public JSONObject getLoginData() {
        // org.json's put removes a key when the value is null, so before a successful login the
        // returned object has no token or uid; a JSONException leads to a null return.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("uid", userId);
            Log.e("opposdkmem_id", "uid" + userId);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public void pay(JSONObject payData) throws JSONException {

        // get throws JSONException for any absent key, and pay declares it, so a missing field
        // aborts before the SDK is called; order must also be a JSON string, since the cast throws
        // ClassCastException for a number.
        String roleId = payData.get("role_id").toString();
        String roleName = payData.get("role_name").toString();
        String productCode = payData.get("product_id").toString();
        String productName = payData.get("product_name").toString();
        String productPrice = payData.get("amount").toString();
        String userServer = payData.get("server_id").toString();
        String serverName = payData.get("server_name").toString();
        String callbackUrl = payData.get("extend").toString();
        String orderNo = (String) payData.get("order");
        Log.d("payproductCode", productCode);
        Log.d("payorder", orderNo);
        //支付
        PayData sdkPayData = new PayData();
        // amount is parsed as the whole price, so "6.00" gives 6.0f; a non-numeric amount throws
        // NumberFormatException.
        sdkPayData.setMoney(Float.parseFloat(productPrice));
        sdkPayData.setProductName(productName);
        sdkPayData.setProductDec(productName);
        sdkPayData.setProductId(productCode);
        sdkPayData.setProductCount(1);
        sdkPayData.setCurrencyName("金币");
        sdkPayData.setExchangeRate(100);
        // The extend field is forwarded as the SDK's ext info unchanged.
        sdkPayData.setExtInfo(callbackUrl);
        sdkPayData.setServerId(userServer);
        sdkPayData.setServerName(serverName);
        sdkPayData.setRoleId(roleId);
        sdkPayData.setRoleName(roleName);
        // Role level, balance, VIP and party name are fixed here, whatever role was last sent to
        // uploadRole.
        sdkPayData.setRoleLevel("1");
        sdkPayData.setBalance(1.0f);
        sdkPayData.setRoleVip("0");
        sdkPayData.setPartyName("无帮派");
        try {
            // The pay callback is empty, and getPayData and geyPayResult return null, so this
            // class passes no payment outcome back.
            SdkManager.defaultSDK().pay(sActivity, sdkPayData, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {

                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {

        try {
            // Results 261 and 262 only show a long toast, and 261 also logs; other codes produce
            // nothing.
            SdkManager.defaultSDK().checkAge(sActivity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    switch (code) {
                        case 261:
                            Toast.makeText(sActivity, "检查年龄段成功 :" + msg, Toast.LENGTH_LONG).show();
                            Log.i(SdkManager.DaldaRaSdkTag, "检查年龄段成功：msg=" + msg);
                            break;

                        case 262:
                            Toast.makeText(sActivity, "检查年龄段成功失败:" + msg, Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });
        } catch (SDKCallbackListenerNullException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLogined() {
        // Short-circuits to false before initActivity, so UserCookies is never asked with a null
        // context; after that the answer comes from the SDK's stored login state, not the token
        // field.
        return sActivity != null && UserCookies.getInstance(sActivity).isLogin();
    }

    /**
     * onDestory, splashAction and onExit have empty bodies, so the SDK receives no destroy, splash
     * or exit call from this class.
     */
    @Override
    public void onDestory(Context context) {

    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void onExit(ExitListener exitListener) {
    }
}
