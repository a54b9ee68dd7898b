/*
 * A WebView that loads one start address with JavaScript on and exposes a bridge object to page
 * scripts under the name appAndroidJS. The constructor stores the activity and address, configures
 * settings, clients, the download listener and the back key, and then loads the page. Each bridge
 * method posts its work to the main thread, and that work first checks isOwnPage, so it acts only
 * while the current page has the same scheme and authority as the start address. Results go back
 * to the page by loading javascript: URLs that call page functions such as paySuccess, payFail and
 * haveWeChat. The host activity must forward onActivityResult here so the chrome client gets file
 * chooser results.
 */
package com.daldara.game.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

/**
 * 带同域名下 _6lyx_init_home标示头部 展示的web界面
 *
 * 注册了js桥接方法
 */
public class CommonWebView extends WebView {

    /**
     * Kept after the first load because isOwnPage compares every later page against it.
     */
    private String mUrl;
    /**
     * The activity that the back key and several bridge calls finish; it is also the context for
     * the clients, toasts, cookies and package lookups.
     */
    private Activity mActivity;
    /**
     * Obtained once in the constructor and used only by copyText.
     */
    private ClipboardManager mClipboardManager;
    private BoRanWebViewClient mBoRanWebViewClient;
    /**
     * Kept as a field so onActivityResult can pass results to the same chrome client instance.
     */
    private BoRanWebChromeClient mBoRanWebChromeClient;

    public CommonWebView(Activity context, String url) {
        super(context);
        mActivity = context;
        mUrl = url;
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Runs after the fields are set, because the clients need mActivity and the load needs
        // mUrl.
        initView();
    }

    private void initView() {
        configWebView();
        // Loading comes after configuration, so the first page already has JavaScript, the clients
        // and the bridge object in place.
        loadUrl(mUrl);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configWebView() {

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        // Together with clearCache(true) below, pages are fetched from the network rather than
        // served from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);

        //设置chrome支持网页上传文件
        mBoRanWebChromeClient = new BoRanWebChromeClient(mActivity);
        setWebChromeClient(mBoRanWebChromeClient);
        //设置WebViewClient
        mBoRanWebViewClient = new BoRanWebViewClient(mActivity,true, true);
        setWebViewClient(mBoRanWebViewClient);
        //设置下载或者下载图片等动作事件
        setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));

        //回退键
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half acts, so one press causes one finish or one step back.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A page whose URL contains _6lyx_init_home closes the activity even if there
                    // is history behind it; otherwise the activity closes only when there is
                    // nothing to go back to.
                    if (getUrl().contains("_6lyx_init_home") || !canGoBack()) {
                        mActivity.finish();
                    } else {
                        goBack();
                    }
                    // Returning true consumes the down event so the back key is not handled a
                    // second time.
                    return true;
                }
                return false;
            }
        });
        // These clears run before the first loadUrl, so the start page begins with no cache,
        // history or saved form data.
        requestFocus();
        clearCache(true);
        clearHistory();
        clearFormData();

        //注册一个对象，供js调用
        addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
    }

    public BoRanWebViewClient getBoRanWebViewClient() {
        return mBoRanWebViewClient;
    }

    /**
     * The host activity must call this from its own onActivityResult; without that, a file chooser
     * opened by a page never receives its result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (null != mBoRanWebChromeClient) {
            mBoRanWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 当前页面是否与打开的地址同源（协议、域名、端口），只有同源页面可以使用js桥接方法
     */
    private boolean isOwnPage() {
        // String.valueOf turns a null current URL into the text null, whose parsed scheme is null,
        // so the check fails unless mUrl also has no scheme.
        Uri page = Uri.parse(String.valueOf(getUrl()));
        Uri own = Uri.parse(mUrl);
        return TextUtils.equals(page.getScheme(), own.getScheme())
                && TextUtils.equals(page.getEncodedAuthority(), own.getEncodedAuthority());
    }

    /**
     * 检查包是否存在
     */
    private boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without asking the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // Only existence matters; a missing package throws NameNotFoundException, which maps
            // to false.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*---------------------------js bridge------------------------------*/
    class JSInterfaceObj {

        /**
         * 关闭当前WebView
         */
        @JavascriptInterface
        public void exitWebView() {
            // Bridge calls arrive on a WebView background thread, but getUrl, finish and loadUrl
            // belong on the main thread, so the work is posted there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                    public void run() {
                    // The origin check runs inside the posted task, so it sees the page that is
                    // current when the task runs on the main thread.
                    if (!isOwnPage()) return;
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                }
            });
        }
        /**
         * 用户主动退出
         */
        @JavascriptInterface
        public void userExit() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    if (mActivity != null) {
                        // 还原横竖屏
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        //走注销回调
                        if(SdkManager.defaultSDK().getOnLogoutListener()!=null){
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        /**
         * 用户切换帐号
         */
        @JavascriptInterface
        public void changeAccount() {
            // Performs the same steps as userExit: orientation restore, logout callback and
            // finish.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    if (mActivity != null) {
                        // 还原横竖屏
                        if (SdkManager.defaultSDK().getBoRanSdkSetting().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        //注销当前的帐号
                        if(SdkManager.defaultSDK().getOnLogoutListener()!=null){
                            UserCookies.getInstance(mActivity).clearUserInfo();
                            SdkManager.defaultSDK().getOnLogoutListener().callBack(215, "注销");
                        }
                        mActivity.finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPwdChange(final String account,final String pwd) {
            // Empty arguments are rejected on the bridge thread, before anything is posted.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    if (mActivity != null) {
                        // 修改当前帐号的缓存 并且如果是老帐号也修改
                        UserCookies userCookies = UserCookies.getInstance(mActivity);
                        // Nothing is stored unless a user is logged in and the given account
                        // matches the logged-in one.
                        if(!(userCookies.isLogin() && userCookies.getAccount().equals(account))){
                            return;
                        }
                        MD5Encode md5Encode = new MD5Encode();
                        // The password is hashed together with the device id, and the same hashed
                        // value goes to both the cookie store and the login history.
                        String mD5Password = md5Encode.authEncode(pwd,Utils.getInstance().getDeviceId(mActivity));
                        userCookies.pwdChange(mD5Password);
                        // A failure while updating the history is only printed; the cookie change
                        // made above stays in place.
                        try {
                            LoginHistoryService historyService = new LoginHistoryService(mActivity);
                            historyService.updatePwd(account,mD5Password);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void identityAuthenticationCallBack(int code){
                // Only logs the code; the code is not used for anything else.
                Log.d("JSInterfaceObj","code:"+code);
        }

        /**
         * 调用支付宝支付插件
         * @param productName 商品名称
         * @param money 金额
         * @param orderNum 订单号
         */
        @JavascriptInterface
        public void androidAliPay(final String productName, final String money, final String orderNum){
            // All three values are required; if any is empty the call is silently dropped.
            if (TextUtils.isEmpty(productName) || TextUtils.isEmpty(money) || TextUtils.isEmpty(orderNum)) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    Alipay alipay = new Alipay(mActivity);
                    // The listener maps code 1 to paySuccess and every other code to payFail,
                    // passing the order number back in both cases.
                    alipay.doAlipay(productName, money, orderNum, 1, new PayPlatformCallBackListener() {
                        @Override
                        public void callBack(int code, String msg) {
                            //回调js 支付成功
                            if (code == 1){
                                // Example: for order number A123 the page receives javascript:
                                // paySuccess("A123").
                                loadUrl("javascript: paySuccess(\"" + orderNum +"\")");
                            } else {
                                //回调js 支付失败
                                loadUrl("javascript: payFail(\"" + orderNum + "\")");
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void webGoBack() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    // Goes back one page only when there is history; with none the call does
                    // nothing and the activity stays open.
                    if (canGoBack()) {
                        CommonWebView.super.goBack();
                    }
                }
            });
        }

        /**
         * 判断是否安装微信
         */
        @JavascriptInterface
        public void haveWeChat() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    String script = "javascript: haveWeChat(";
                    // The page function receives 1 when the package is installed and 2 when it is
                    // not.
                    if (checkApkExist(mActivity, "com.tencent.mm")) {
                        script += "1)";
                    } else {
                        script += "2)";
                    }
                    loadUrl(script);
                }
            });

        }

        @JavascriptInterface
        public void copyText(final String content){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isOwnPage()) return;
                    // The clip is stored with a null label and the content as given, then a toast
                    // confirms the copy.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null,content));
                    Toast toast = Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });

        }
    }
}
