/*
 * Decides for each navigation whether the WebView loads the URL itself: http and https return
 * false and load in place, while any other scheme goes to the system as an ACTION_VIEW intent and
 * the WebView load is cancelled.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.util.Utils;

/**
 * http(s) 链接在本页面打开，其他协议（支付、拨号等）交给系统处理。
 */
public class BoRanWebViewClient extends WebViewClient {
    private Activity mActivity;

    public BoRanWebViewClient(Activity activity, boolean showLoading, boolean finishOnError) {
        mActivity = activity;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }
        // If no installed app takes the scheme, only a toast is shown, and the load stays
        // cancelled because true is returned either way.
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未找到可打开此链接的应用");
        }
        return true;
    }
}
