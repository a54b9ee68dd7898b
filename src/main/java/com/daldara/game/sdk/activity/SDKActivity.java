/*
 * Hosts one of three SDK screens, chosen from intent extras in a fixed priority. The
 * TrumpetLoginDialog is shown if KEY_TRUMPET_LOGIN is true; otherwise a PayWebView if KEY_PAY_URL
 * is present; otherwise a CommonWebView for KEY_URL. Missing extras count as an empty bundle,
 * which falls to the last branch and finishes at once because there is no URL.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.CommonWebView;
import com.daldara.game.sdk.view.center.AutoLoginView;
import com.daldara.game.sdk.view.center.TrumpetLoginDialog;
import com.daldara.game.sdk.view.pay.PayWebView;

/**
 * SDK 内部页面：小号登录（KEY_TRUMPET_LOGIN）、支付页（KEY_PAY_URL）或普通网页（KEY_URL）
 */
public class SDKActivity extends Activity {
    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_TRUMPET_LOGIN = "KEY_TRUMPET_LOGIN";
    private CommonWebView mCommonWebView;

    /**
     * 打开网页
     */
    public static void loadUrl(Activity activity, String url) {
        Intent intent = new Intent(activity, SDKActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        // Checked first, so an intent carrying both this flag and a pay URL opens the dialog.
        if (extras.getBoolean(KEY_TRUMPET_LOGIN, false)) {
            // 小号选择框挂在本页面上，小号进入游戏后由对话框关闭本页面
            new TrumpetLoginDialog(this, new AutoLoginView.OnSwitchAccountListener() {
                @Override
                public void onSwitchAccountListener() {
                    // The stored user info is cleared before the logout listener receives 216, and
                    // only then does the page close.
                    UserCookies.getInstance(SDKActivity.this).clearUserInfo();
                    SdkManager.defaultSDK().getOnLogoutListener().callBack(216, "切换账号");
                    finish();
                }
            }).show();
        } else if (extras.containsKey("KEY_PAY_URL")) {
            // The whole extras bundle is handed over, so PayWebView reads its own keys from it.
            setContentView(new PayWebView(this, extras));
        } else {
            String url = extras.getString(KEY_URL);
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }
            mCommonWebView = new CommonWebView(this, url);
            setContentView(mCommonWebView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the KEY_URL branch sets mCommonWebView, so results are forwarded only for plain web
        // pages.
        if (mCommonWebView != null) {
            mCommonWebView.onActivityResult(requestCode, resultCode, data);
        }
    }
}
