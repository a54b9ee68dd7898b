/*
 * Serves as the single entry point a game calls for SDK init, login, payment, age check, role
 * reporting, logout, floating button, exit handling and Activity lifecycle forwarding. initSDK
 * checks its input on the main thread and loads an optional platform SDK and an optional
 * advertising SDK from plugin holders. It then resolves the channel and hands off to PlatformInit.
 * Login, simple login, age check and logout run only when a setting was stored, app id, app key
 * and channel are non-empty and InitDataContainer reports a successful init. Results come back
 * through the wrappers built by the get*Listener methods, which forward to the caller's stored
 * listener and notify the advertising SDK on particular result codes. The singleton shares the
 * current Activity, setting and listeners across all calls, and onDestroy clears most of this
 * state along with the instance itself.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import com.bytedance.hume.readapk.HumeSDK;
import com.daldara.game.common.util.ApkCommentChannelHelper;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.advertising.IAdvertisingSdk;
import com.daldara.game.sdk.autosdk.AdsSdkPlugin;
import com.daldara.game.sdk.autosdk.AutoSdkPlugin;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.deviceid.IDHelper;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.deviceid.callback.OnDeviceIdListener;
import com.daldara.game.sdk.liefycle.ActivityLifecycle;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformAdult;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.daldara.game.sdk.platform.PlatformInit;
import com.daldara.game.sdk.platform.PlatformLogin;
import com.daldara.game.sdk.platform.PlatformPay;
import com.daldara.game.sdk.platform.PlatformTrumpetLogin;
import com.daldara.game.sdk.task.liulian.UpdateGameRoleTask;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.ExitConfirmDialog;
import com.daldara.game.sdk.view.center.GameUpdateDialog;
import com.daldara.game.sdk.widget.floating.FloatingViewWindow;

/**
 * SDK 基础接口管理
 *
 */
public class SdkManager {
    /**
     * 当前 SDK 版本信息
     */
    public static final int SDK_VERSION_CODE = 919;
    /**
     * Logged by showTesterLog at the start of initSDK, before any argument is checked.
     */
    public static final String SDK_VERSION_NAME = "v9.1.9";
    /**
     * 日志输出 TAG
     */
    public static String DaldaRaSdkTag = "DaldaRaSdk";
    /**
     * Static, so getChannel can be static; stays null until onInitialize runs initChannel, so the
     * channel part of the init check cannot pass before that.
     */
    private static String mChannel;
    /**
     * The lazily created instance; onDestroy sets it back to null, so the next defaultSDK call
     * builds a fresh, empty manager.
     */
    private static SdkManager sdkManager;
    /**
     * Null when no platform plugin is present, and many methods then fall back to this SDK's own
     * behaviour (device id lookup, own logout, own exit dialog).
     */
    private IPlatformSdk mPlatformSdk;
    /**
     * Optional advertising SDK, looked up only in initSDK; every use below is null-guarded, so a
     * missing ads plugin just skips the ad events.
     */
    private IAdvertisingSdk mAdvertisingSdk;
    /**
     * Overwritten by most public calls, so callbacks and dialogs always use the Activity passed
     * most recently.
     */
    private Activity mActivity;
    /**
     * Copy of the caller's setting made in initSDK; while null, login, loginSimple, checkAge and
     * logoutSDK report the uninitialized error.
     */
    private DaldaRaSdkSetting mBoRanSdkSetting;
    /**
     * Stored caller listeners; the wrappers returned by the get*Listener methods read these fields
     * when a result arrives, so each must be set before its flow starts.
     */
    private SDKCallBackListener mOnInitListener;
    private SDKCallBackListener mOnLoginListener;
    private SDKCallBackListener mOnLogoutListener;
    private SDKCallBackListener mOnLogoutSDKListener;
    private SDKCallBackListener mOnCheckAgeListener;
    private SDKCallBackListener mOnPayListener;
    private FloatingViewWindow mFloatingViewWindow;
    /**
     * Remembers that the game asked for the floating button, so onResume can show it again after
     * onPause hid the view without clearing this flag.
     */
    private boolean isUserShowFloatingView = false;
    /**
     * Time of the last pay call that passed the debounce; starts at 0, so the first pay call
     * always passes.
     */
    private long mLastPayClickTime;
    /**
     * Debounce window for pay, in milliseconds.
     */
    private static final long PAY_CLICK_INTERVAL_TIME = 3000;
    /**
     * Static so the pay wrapper from getOnPayListener can add the order number to it and pass it
     * to the advertising SDK.
     */
    public static PayData payData;
    /**
     * Default platform name; replaced when the platform SDK reports a non-empty name, and used by
     * initChannel as the last channel fallback.
     */
    private String mPlatformName = "yxchannelmain";

    private SdkManager() {
    }

    /**
     * Lazy singleton with a check, a lock on the class and a second check inside the lock, so
     * concurrent first calls share one instance.
     */
    public static SdkManager defaultSDK() {
        if (sdkManager == null) {//双重锁定
            synchronized (SdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new SdkManager();
                }
            }
        }
        return sdkManager;
    }

    /**
     * SDK初始化 <p> 注意：SDK初始化必须由游戏主线程直接调用，请不要在子线程中使用
     *
     * @param activity  当前 Activity 上下文 (非空)
     * @param setting   SDK 配置文件
     * @param listener  SDK 初始化结果回调接口 (非空)
     */
    public void initSDK(final Activity activity, DaldaRaSdkSetting setting,
                        SDKCallBackListener listener) throws
            SDKCallbackListenerNullException {
        // Runs before any check, so even a call that later fails is logged with the version name.
        Utils.getInstance().showTesterLog("init", SDK_VERSION_NAME);
        // A null listener throws because there is no other way to report the error.
        if (listener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        // A missing Activity is reported as 103 before anything reads activity.getApplication().
        if (activity == null) {
            listener.callBack(103,
                    "Context 上下文不存在");
            return;
        }
        // Done before the setting check, so resources are initialised even when a null setting
        // then fails with 103.
        UtilResources.initResourcesContext(activity.getApplication());
        if(setting==null){
            listener.callBack(103,
                    "DaldaRaSdkSetting不能为空");
            return;
        }
        // Comparing the main Looper with the calling thread's Looper rejects calls from any other
        // thread with 103 before any state is stored.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            listener.callBack(103,
                    "请在主线程执行初始化");
            return;
        }


        // From here on the stored copy is used, and SdkUrl.DEBUG follows its debug flag.
        mBoRanSdkSetting = new DaldaRaSdkSetting(setting);
        SdkUrl.DEBUG = mBoRanSdkSetting.isDEBUG();

        mActivity = activity;
        mOnInitListener = listener;
        Utils.getInstance().checkNet(mActivity.getApplication());
        // An advertising SDK already loaded by an earlier call is reused rather than looked up
        // again.
        if (mAdvertisingSdk == null) {
            mAdvertisingSdk = AdsSdkPlugin.getInstance().getAdsPlatformSdk();
        }
        if (mAdvertisingSdk != null) {
            Log.i(DaldaRaSdkTag, "adsPlatform: " + mAdvertisingSdk.getAdsPlatform());
        }
        // onCreate may already have loaded the platform SDK, in which case that instance is kept.
        if (mPlatformSdk == null) {
            mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }
        Utils.getInstance().setPlatformSdk(mPlatformSdk != null);
        // getPlatformName is called once to test and once to read; a null or empty name keeps the
        // default mPlatformName.
        if (mPlatformSdk != null && !TextUtils.isEmpty(mPlatformSdk.getPlatformName(activity))) {
            Log.i(DaldaRaSdkTag, "platformName" + mPlatformSdk);
            mPlatformName = mPlatformSdk.getPlatformName(activity);
        }
        if (mPlatformSdk == null) {
            Utils.getInstance().traceFunction("initTrace");
        }
        // With a platform SDK, init continues at once; without one, device ids are requested first
        // (3000 ms timeout in idInfo), stored through Utils.setInformation, and onInitialize runs
        // from that callback.
        if (mPlatformSdk != null) {
            onInitialize(activity);
        } else {
            idInfo(mActivity, new OnDeviceIdListener() {
                @Override
                public void onIdUpdated(IdInfo ids) {

                    Utils.getInstance().setInformation(ids);

                    onInitialize(activity);
                }
            });

        }

    }

    /**
     * Resolves the channel, passes the logout listener and platform SDK to the pay and adult
     * helpers, then starts PlatformInit; the channel must be set here before login-type calls can
     * pass their init check.
     */
    private void onInitialize(Activity activity) {
        initChannel(activity);
        Log.i(DaldaRaSdkTag, "platformName = " + mPlatformName + " _ channel = " + mChannel);
        // A logout listener set through setOnLogoutListener before init is handed to the platform
        // SDK now that both exist.
        if (mPlatformSdk != null && mOnLogoutListener != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
        PlatformPay.getInstance().setPlatformSdk(mPlatformSdk);
        PlatformAdult.getInstance(mActivity).setPlatformSdk(mPlatformSdk);
        PlatformInit platformInit = new PlatformInit(activity, mBoRanSdkSetting,
                mPlatformSdk);
        // When PlatformInit reports completion, the platform SDK, if any, is given the current
        // Activity and stored setting.
        platformInit.initPlatform(new PlatformInit.OnLiuLianInitCompleteListener() {
            @Override
            public void onLiuLianInitComplete() {
                if (mPlatformSdk != null) {
                    mPlatformSdk.onLiuLianInitComplete(mActivity, mBoRanSdkSetting);
                }
            }
        });
    }

    /**
     * 用户登录
     *
     * @param activity 当前 activity
     * @param listener 登录结果回调接口 (非空)
     */
    public void login(final Activity activity, final SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        // The Activity is stored before the listener check, so it is replaced even when the call
        // then throws.
        mActivity = activity;
        Utils.getInstance().showTesterLog("login", null);
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        mOnLoginListener = listener;
        // initSDK must have stored a setting, and all four conditions must hold: app id, app key
        // and channel are not empty and the server init succeeded. Otherwise the caller
        // gets 211 with the uninitialized message.
        if (mBoRanSdkSetting != null && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid())
                && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                && !Utils.getInstance().isEmpty(getChannel())
                && InitDataContainer.getInstance().isInitSuc()) {
            // With the init check passed, a failed network check reports 211 and no dialog or
            // login starts.
            if (!Utils.getInstance().checkNet(activity)) {
                mOnLoginListener.callBack(211, "网络不可用");
                return;
            }

            // URLUtil.isNetworkUrl accepts only http or https URLs; with one, the update dialog is
            // shown first and login continues in its dismiss listener, whatever the force flag
            // passed to the dialog is.
            if (URLUtil.isNetworkUrl(InitDataContainer.getInstance().getDownloadUrl())) {
                Log.e(DaldaRaSdkTag, "Has update, force: " + InitDataContainer.getInstance()
                        .isForceUpdate() + ", " + InitDataContainer.getInstance()
                        .getDownloadUrl());
                GameUpdateDialog updateDialog = new GameUpdateDialog(mActivity,
                        InitDataContainer.getInstance().getDownloadUrl(),
                        InitDataContainer.getInstance().isForceUpdate());
                updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showLoginAndNotice(activity);
                    }
                });
                updateDialog.show();
            } else {
                showLoginAndNotice(activity);
            }
            // Ends the initialized path so the uninitialized callback below is reached only when
            // the check fails.
            return;
        }
        mOnLoginListener.callBack(211, "未初始化SDK！");
    }


    /**
     * Shows the bulletin first when its URL is non-empty and starts a non-simple login (false)
     * when it closes; with an empty or null URL, login starts at once.
     */
    private void showLoginAndNotice(Activity activity) {
        //游戏公告
        String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
        if (TextUtils.isEmpty(bulletinUrl)) {
            PlatformLogin platformLogin = new PlatformLogin(activity, mBoRanSdkSetting,
                    mPlatformSdk,
                    mOnLoginListener);
            platformLogin.platformLogin(false);
        } else {
            BulletinDialog bulletinDialog = new BulletinDialog(mActivity, bulletinUrl, new BulletinDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    PlatformLogin platformLogin = new PlatformLogin(activity, mBoRanSdkSetting,
                            mPlatformSdk,
                            mOnLoginListener);
                    platformLogin.platformLogin(false);
                }
            });
            bulletinDialog.show();
        }
    }


    /**
     * Reached from the wrapper in getOnLoginListener when a login result has code 210, and uses
     * the stored Activity.
     */
    private void trumpetLogin(Activity activity) {
        mActivity = activity;
        PlatformTrumpetLogin trumpetLogin = new PlatformTrumpetLogin(mActivity);
        trumpetLogin.platformLogin();
    }

    /**
     * 简单登陆
     *
     * @param activity 当前 activity
     * @param listener 回调接口 (非空)
     * @throws SDKCallbackListenerNullException 回调为空的异常
     */
    public void loginSimple(Activity activity, final SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        // Same init, network and bulletin steps as login, but with no update dialog, and the login
        // is started with true.
        mActivity = activity;
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        mOnLoginListener = listener;
        if (mBoRanSdkSetting != null && (!Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid()))
                && (!Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey()))
                && (!Utils.getInstance().isEmpty(getChannel()))
                && InitDataContainer.getInstance().isInitSuc()) {
            if (!Utils.getInstance().checkNet(activity)) {
                mOnLoginListener.callBack(211, "网络不可用");
                return;
            }
            //游戏公告
            String bulletinUrl = InitDataContainer.getInstance().getBulletinUrl();
            if (TextUtils.isEmpty(bulletinUrl)) {
                PlatformLogin platformLogin = new PlatformLogin(activity, mBoRanSdkSetting,
                        mPlatformSdk,
                        mOnLoginListener);
                platformLogin.platformLogin(true);
            } else {
                BulletinDialog bulletinDialog = new BulletinDialog(mActivity,
                        bulletinUrl, new BulletinDialog.OnCloseListener() {
                    @Override
                    public void onClose() {
                        PlatformLogin platformLogin = new PlatformLogin(activity,
                                mBoRanSdkSetting,
                                mPlatformSdk,
                                mOnLoginListener);
                        platformLogin.platformLogin(true);
                    }
                });
                bulletinDialog.show();
            }
            return;
        }
        mOnLoginListener.callBack(211, "未初始化SDK！");
    }


    /**
     * 支付接口
     *
     * @param activity 当前 Activity
     * @param data     获取后台订单所需参数 (非空)
     * @param listener 支付结果回调接口 (非空)
     */
    public void pay(final Activity activity, final PayData data, final
    SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        Utils.getInstance().showTesterLog("pay", data);
        // Calls within 3000 ms of the last accepted one return silently with no callback; for
        // example, with mLastPayClickTime 10000, a call at 12500 gives 2500 < 3000 and is dropped,
        // while a call at 13000 gives 3000 and passes.
        if (System.currentTimeMillis() - mLastPayClickTime < PAY_CLICK_INTERVAL_TIME) {
            return;
        }
        // Recorded before the other checks, so a call that then fails on init, network or login
        // state still starts a new 3000 ms window.
        mLastPayClickTime = System.currentTimeMillis();

        if (listener == null) {
            throw new SDKCallbackListenerNullException("回调侦听器（listener）为空");
        }
        // Checks run in order (init success, Activity, network, logged-in user), and the first
        // failure reports 222 and stops.
        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(222,
                    "SDK未初始化成功");
            return;
        }

        if (activity == null) {
            listener.callBack(222,
                    "Context 上下文不存在");
            return;
        }

        mActivity = activity;
        if (!Utils.getInstance().checkNet(activity)) {
            listener.callBack(222, "网络不可用");
            return;
        }
        if (!UserCookies.getInstance(activity).isLogin()) {
            listener.callBack(222, "玩家未登录");
            return;
        }
        // The listener and data are stored before the pay flow starts because platformPay receives
        // only the Activity, and the pay wrapper later reads both fields.
        mOnPayListener = listener;
        payData = data;
        PlatformPay.getInstance().platformPay(activity);
    }


    /**
     * 获取实名信息
     *
     * @param activity 当前 Activity
     * @param listener 结果回调
     * @throws SDKCallbackListenerNullException listener 为空
     */
    public void checkAge(Activity activity, final SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        // Uses the same init and network checks as login, each reporting 211, then passes the
        // caller's listener directly to PlatformAdult.
        mActivity = activity;
        Utils.getInstance().showTesterLog("checkAge", null);
        if (listener == null) {
            throw new SDKCallbackListenerNullException("获取实名回调侦听器（listener）为空！");
        }
        mOnCheckAgeListener = listener;
        if (mBoRanSdkSetting != null && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid())
                && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                && !Utils.getInstance().isEmpty(getChannel())
                && InitDataContainer.getInstance().isInitSuc()) {
            if (!Utils.getInstance().checkNet(activity)) {
                mOnCheckAgeListener.callBack(211, "网络不可用");
                return;
            }
            PlatformAdult.getInstance(activity).checkAge(listener);
            return;
        }
        mOnCheckAgeListener.callBack(211, "未初始化SDK！");
    }


    /**
     * Checks only that init succeeded (103 otherwise), then reports the role to
     * UpdateGameRoleTask, the platform SDK and the advertising SDK in that order; a null
     * gameRoleInfo throws the same exception type used for null listeners.
     */
    public void reportGameRole(final Activity activity, final GameRoleInfo gameRoleInfo,
                               final SDKCallBackListener listener) throws
            SDKCallbackListenerNullException {
        Utils.getInstance().showTesterLog("upRole", gameRoleInfo);
        if (listener == null) {
            throw new SDKCallbackListenerNullException("登录回调侦听器（listener）为空！");
        }
        if (gameRoleInfo == null) {
            throw new SDKCallbackListenerNullException("角色信息对象为空（gameRoleInfo）为空！");
        }

        if (!InitDataContainer.getInstance().isInitSuc()) {
            listener.callBack(103,
                    "SDK未初始化成功");
            return;
        }
        UpdateGameRoleTask.getInstance(activity).updateGameRole(listener, gameRoleInfo);
        if (mPlatformSdk != null) {
            mPlatformSdk.commitGameRole(activity, gameRoleInfo);
        }
        if(mAdvertisingSdk!=null){
            mAdvertisingSdk.roleEvent(activity,gameRoleInfo);
        }
    }

    /**
     * 退出登录
     *
     * @param activity 当前 Activity
     * @param listener 退出登录结果回调侦听器（非空）
     */
    public void logoutSDK(Activity activity, final SDKCallBackListener listener)
            throws SDKCallbackListenerNullException {
        // Uses the same init check as login but reports 272 for both the network and the init
        // failure.
        mActivity = activity;
        Utils.getInstance().showTesterLog("logout", null);
        if (listener == null) {
            throw new SDKCallbackListenerNullException("退出回调侦听器（listener）为空！");
        }
        mOnLogoutSDKListener = listener;
        if (mBoRanSdkSetting != null && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppid())
                && !Utils.getInstance().isEmpty(mBoRanSdkSetting.getAppkey())
                && !Utils.getInstance().isEmpty(getChannel())
                && InitDataContainer.getInstance().isInitSuc()) {
            if (!Utils.getInstance().checkNet(mActivity)) {
                mOnLogoutSDKListener.callBack(272, "网络不可用");
                return;
            }
            if (mPlatformSdk != null) {
                mPlatformSdk.logoutPlatformSDK(mActivity, new PlatformCallBackListener() {
                    @Override
                    public void callBack(int resultCode, String code, boolean success) {
                        // Platform result 12 maps to 271 and 13 to 272; any other code gives the
                        // caller no callback.
                        switch (resultCode) {
                            case 12:
                                mOnLogoutSDKListener.callBack(271,
                                        "SDK登出成功");
                                break;
                            case 13:
                                mOnLogoutSDKListener.callBack(272,
                                        "SDK账号登出失败");
                                break;
                        }

                    }
                });
            } else {
                // Without a platform SDK, logout clears the stored user info and hides the
                // floating button locally, then reports 271 at once.
                UserCookies.getInstance(mActivity).clearUserInfo();
                hideFloatingButton();
                mOnLogoutSDKListener.callBack(271, "SDK登出成功");
            }
            return;
        }
        mOnLogoutSDKListener.callBack(272, "未初始化SDK！");
    }

    // *******************************    浮动视图方法 START
    // ***************************************


    public void idInfo(final Activity activity, OnDeviceIdListener listener) {
        // Device id request with a 3000 ms timeout; the result reaches the given listener.
        IDHelper.getInstance().setActivity(activity).setListener(listener).setTimeout(3000L).request();
    }


    /**
     * Needs a successful init; sets the show flag, shows this SDK's view when the lock status is
     * 1, refreshes an existing view's items, and shows the platform float when the status is 2.
     */
    public void showFloatingButton(final Activity activity) {
        Utils.getInstance().showTesterLog("showFloating", null);
        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 showFloatingButton");
            return;
        }
        mActivity = activity;
        isUserShowFloatingView = true;
        handlerShowBoRanFloatingView(true);
        if (mFloatingViewWindow != null) {
            mFloatingViewWindow.refItemsData();
        }
        if (mPlatformSdk != null && mBoRanSdkSetting != null) {
            //固定浮标使用平台浮标
            if (mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
                mPlatformSdk.showFloatView(activity);
            }
        }
    }

    /**
     * Mirrors showFloatingButton: hides this SDK's view for status 1, clears the show flag and
     * closes the platform float for status 2 using the stored Activity.
     */
    public void hideFloatingButton() {
        Utils.getInstance().showTesterLog("hideFloating", null);
        if (!InitDataContainer.getInstance().isInitSuc()) {
            Log.i(DaldaRaSdkTag, "游戏SDK未初始化成功，不执行 hideFloatingButton");
            return;
        }
        handlerShowBoRanFloatingView(false);
        isUserShowFloatingView = false;
        if (mPlatformSdk != null && mBoRanSdkSetting != null) {
            //固定浮标使用平台浮标
            if (mBoRanSdkSetting.getLockFloatingCannelStatus() == 2) {
                mPlatformSdk.closeFloatView(mActivity);
            }
        }
    }

    /**
     * Acts only when the setting's lock status is 1; showing needs a logged-in user and a non-null
     * floating item list, and the view is created once and reused on later calls.
     */
    private void handlerShowBoRanFloatingView(boolean isShow) {
        //固定浮标使用本SDK浮标
        if (mBoRanSdkSetting != null) {
            if (mBoRanSdkSetting.getLockFloatingCannelStatus() == 1) {
                if (isShow) {
                    Log.i(DaldaRaSdkTag, "开始悬浮框调用");
                    if (!UserCookies.getInstance(mActivity).isLogin() ||
                            LoginDataContainer.getInstance().getFloatingItemList() == null) {
                        Log.i(DaldaRaSdkTag, "悬浮框调用异常:请先登录");
                        return;
                    }
                    if (mFloatingViewWindow == null) {
                        mFloatingViewWindow = new FloatingViewWindow(mActivity);
                    }
                    mFloatingViewWindow.showFloatingView();
                } else {
                    if (mFloatingViewWindow == null) {
                        Log.i(DaldaRaSdkTag, "悬浮框隐藏失败（当前没有显示）");
                        return;
                    }
                    mFloatingViewWindow.hideFloatingView();
                }
            }
        }

    }


    /**
     * 传递 activity 生命周期 : onCreate
     *
     * @param activity 当前 Activity
     */
    public void onCreate(final Activity activity) {
        // Loads the platform SDK here if needed so its lifecycle sees onCreate before initSDK
        // runs; the advertising SDK is reached only if an earlier initSDK already loaded it.
        Utils.getInstance().showTesterLog("Lifecycle", "onCreate");
        if (mPlatformSdk == null) {
            mPlatformSdk = AutoSdkPlugin.getInstance().getAutoPlatformSdk();
        }
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onCreate(activity, activity.getIntent());
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onCreate(activity, activity.getIntent());
        }
    }

    /**
     * 传递 activity 生命周期 : onStart
     *
     * @param activity 当前 Activity
     */
    public void onStart(final Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onStart");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStart(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onStart(activity);
        }
    }

    /**
     * 传递 activity 生命周期 : onRestart
     *
     * @param activity 当前 Activity
     */
    public void onRestart(final Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onRestart");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onRestart(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onRestart(activity);
        }
    }

    /**
     * 传递 activity 生命周期 : onPause
     *
     * @param activity 当前 Activity
     */
    public void onPause(final Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onPause");

        // Hides this SDK's floating view but leaves isUserShowFloatingView set, so onResume can
        // show it again.
        handlerShowBoRanFloatingView(false);

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onPause(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onPause(activity);
        }
    }

    /**
     * 传递 activity 生命周期 : onResume
     *
     * @param activity 当前 Activity
     */
    public void onResume(Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onResume");
        // Shows the floating button again only when the game had asked for it; showFloatingButton
        // then repeats its own init and login checks.
        if (isUserShowFloatingView) {
            showFloatingButton(activity);
        }

        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onResume(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onResume(activity);
        }
    }

    /**
     * 传递 activity 生命周期 : onStop
     *
     * @param activity 当前 Activity
     */
    public void onStop(final Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onStop");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onStop(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onStop(activity);
        }
    }

    /**
     * 传递 activity 生命周期 : onDestroy
     *
     * @param activity 当前 Activity
     */
    public void onDestroy(final Activity activity) {
        Utils.getInstance().showTesterLog("Lifecycle", "onDestroy");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onDestroy(activity);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onDestroy(activity);
        }
        // After both SDKs get onDestroy, the lifecycle registration is removed and state is
        // cleared, including the singleton, so a new initSDK is needed before further use.
        ActivityLifecycle.unregister(activity.getApplication());
        mActivity = null;
        mOnInitListener = null;
        mOnLoginListener = null;
        mOnLogoutListener = null;
        mOnPayListener = null;
        mPlatformSdk = null;
        sdkManager = null;
        mOnCheckAgeListener = null;
    }

    /**
     * 传递 onNewIntent 生命周期
     *
     * @param activity 当前 Activity
     * @param intent   新的 intent 值
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Utils.getInstance().showTesterLog("Lifecycle", "onNewIntent");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onNewIntent(activity, intent);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onNewIntent(activity, intent);
        }
    }

    /**
     * 传递 onActivityResult 生命周期
     *
     * @param activity    当前 Activity
     * @param requestCode 请求结果码
     * @param resultCode  返回结果码
     * @param data        intent 数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Utils.getInstance().showTesterLog("Lifecycle", "onActivityResult");
        if (mPlatformSdk != null && mPlatformSdk.getLifecycle() != null) {
            mPlatformSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
        if (mAdvertisingSdk != null && mAdvertisingSdk.getLifecycle() != null) {
            mAdvertisingSdk.getLifecycle().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 设置登出监听器
     *
     * @param listener 登出监听器
     */
    public void setOnLogoutListener(SDKCallBackListener listener) {
        // May be called before or after init: the listener is stored here and passed to the
        // platform SDK now if it exists, or by onInitialize later.
        mOnLogoutListener = listener;
        if (mPlatformSdk != null) {
            mPlatformSdk.setOnLogoutListener(mOnLogoutListener);
        }
    }

    /**
     * The action and key labels are only for the tester log; any event action other than
     * ACTION_DOWN is logged as "WTF" and a null event as "UNKNOWN".
     */
    public boolean exitGame(Activity activity, int keyCode, KeyEvent event,
                            SDKCallBackListener sdkCallBackListener) {
        String action = event == null ? "UNKNOWN" : (event.getAction() == KeyEvent.ACTION_DOWN ?
                "DOWN" : "WTF");
        String code = (keyCode == KeyEvent.KEYCODE_BACK ? "BACK" : "UNKNOWN");
        Utils.getInstance().showTesterLog("exitGame", action + "," + code);
        // With a platform SDK, that SDK decides both the exit flow and the return value.
        if (mPlatformSdk != null) {
            return mPlatformSdk.exitGame(activity, keyCode, event, sdkCallBackListener);
        }
        // Without a platform SDK, a listener leads to the exit confirm dialog and true (handled);
        // no listener returns false so the caller handles the key itself.
        if (sdkCallBackListener != null) {
            ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog(activity, new SDKCallBackListener() {
                @Override
                public void callBack(int code, String msg) {
                    // Any code other than 241 is forwarded with a null message; 241 first notifies
                    // the advertising SDK through gameHasQuit and then forwards 241.
                    if (code != 241) {
                        sdkCallBackListener.callBack(code, null);
                        return;
                    }
                    if(mAdvertisingSdk!=null){
                        mAdvertisingSdk.gameHasQuit(mActivity);
                    }
                    sdkCallBackListener.callBack(241, null);
                }
            });
            exitConfirmDialog.show();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Static read of the channel resolved by initChannel; null before onInitialize runs.
     */
    public static String getChannel() {
        return mChannel;
    }


    public DaldaRaSdkSetting getBoRanSdkSetting() {
        return mBoRanSdkSetting;
    }

    /**
     * Builds a new wrapper on each call; code 101 also starts advertising SDK init with the stored
     * setting, and every code is forwarded to the init listener stored by initSDK.
     */
    public SDKCallBackListener getOnInitListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                if (mAdvertisingSdk != null) {
                    if (resultCode == 101) {
                        mAdvertisingSdk.adsInitialized(mActivity, getBoRanSdkSetting());
                    }

                }
                Utils.getInstance().showTesterLog("init", data);
                mOnInitListener.callBack(resultCode, data);
            }
        };
    }

    /**
     * Code 210 is sent to trumpetLogin instead of the caller, so the caller gets its login result
     * later through getOnTrumpetLoginListener; every other code is forwarded directly.
     */
    public SDKCallBackListener getOnLoginListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                //分端登录回调
                if (resultCode == 210) {
                    trumpetLogin(mActivity);
                } else {
                    mOnLoginListener.callBack(resultCode, data);
                }

            }
        };
    }

    /**
     * Forwards every code to the caller first; on 210 it also passes the result data to the
     * advertising SDK through userLogged.
     */
    public SDKCallBackListener getOnTrumpetLoginListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                mOnLoginListener.callBack(resultCode, data);
                Utils.getInstance().showTesterLog("login", data);
                if (resultCode == 210) {
                    if (mAdvertisingSdk != null) {
                        mAdvertisingSdk.userLogged(mActivity, data);
                    }
                }
            }
        };
    }

    /**
     * Forwards to the pay listener first; on 223 with an advertising SDK, the result data is set
     * as the order number on the static payData before userPaid gets it.
     */
    public SDKCallBackListener getOnPayListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                mOnPayListener.callBack(resultCode, data);
                if (mAdvertisingSdk != null) {
                    if (resultCode == 223) {
                        SdkManager.payData.setBoRanOrderNum(data);

                        mAdvertisingSdk.userPaid(mActivity, SdkManager.payData);
                    }
                }
                Utils.getInstance().showTesterLog("pay", data);

            }
        };
    }

    /**
     * Forwards to the listener from setOnLogoutListener, and on 215 or 216 also reports userLogout
     * to the advertising SDK.
     */
    public SDKCallBackListener getOnLogoutListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                mOnLogoutListener.callBack(resultCode, data);
                if (mAdvertisingSdk != null) {
                    if (resultCode == 215 ||
                            resultCode == 216) {
                        mAdvertisingSdk.userLogout(mActivity);
                    }
                }
                Utils.getInstance().showTesterLog("logout", data);
            }
        };
    }

    /**
     * Only notifies the advertising SDK on code 200 and never calls a caller listener.
     */
    public SDKCallBackListener getOnRegListener() {
        return new SDKCallBackListener() {
            @Override
            public void callBack(int resultCode, String data) {
                if(mAdvertisingSdk!=null){
                    if (resultCode == 200) {
                        mAdvertisingSdk.userRegistered(mActivity, data);
                    }
                }

            }
        };
    }

    public String getPlatformName() {
        return mPlatformName;
    }

    /**
     * Tries HumeSDK, then the APK comment, then mPlatformName, moving on only when the previous
     * result is null or empty; any Throwable is printed and leaves mChannel with whatever it held
     * when the throw happened.
     */
    private void initChannel(Activity activity) {
        try {
            mChannel = HumeSDK.getChannel(activity);
            if (TextUtils.isEmpty(mChannel)) {
                mChannel = ApkCommentChannelHelper.getChannel(activity);
                if (TextUtils.isEmpty(mChannel)) {
                    mChannel =  mPlatformName;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
