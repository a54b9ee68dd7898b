/*
 * Hands each download the WebView starts to the system as an ACTION_VIEW intent for its URL, so
 * whichever app handles that URL fetches it; the user agent, disposition, MIME type and length are
 * not used.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.daldara.game.sdk.util.Utils;

/**
 * 网页中的下载交给浏览器
 */
public class BoRanWebViewDownLoadListener implements DownloadListener {
    private Activity mActivity;

    public BoRanWebViewDownLoadListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Without a matching app the download does not happen and only a toast is shown.
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Utils.getInstance().toast(mActivity, "未找到可用的浏览器");
        }
    }
}
