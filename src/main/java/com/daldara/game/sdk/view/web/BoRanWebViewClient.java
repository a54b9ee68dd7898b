package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.WaitingDialog;

/**
 * http(s) 链接在本页面打开，其他协议（支付、拨号等）交给系统处理。
 * showLoading：页面加载时显示等待框；finishOnError：主页面加载失败时提示并关闭所在的 Activity。
 */
public class BoRanWebViewClient extends WebViewClient {
    private Activity mActivity;
    private boolean mShowLoading;
    private boolean mFinishOnError;
    private WaitingDialog mWaitingDialog;

    public BoRanWebViewClient(Activity activity, boolean showLoading, boolean finishOnError) {
        mActivity = activity;
        mShowLoading = showLoading;
        mFinishOnError = finishOnError;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未找到可打开此链接的应用");
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mShowLoading && !mActivity.isFinishing()) {
            if (mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog(mActivity);
                mWaitingDialog.setText("正在加载");
            }
            mWaitingDialog.show();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideLoading();
    }

    /**
     * 只有主页面出错才会调到这个方法（新版本的 onReceivedError 默认转到这里）
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideLoading();
        if (mFinishOnError) {
            Utils.getInstance().toast(mActivity, "页面加载失败，请检查网络后重试");
            mActivity.finish();
        }
    }

    private void hideLoading() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }
}
