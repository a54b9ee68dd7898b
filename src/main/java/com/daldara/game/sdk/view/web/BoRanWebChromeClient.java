/*
 * Connects a web page's file input to the system picker: onShowFileChooser keeps the page's
 * callback and starts a chooser over a GET_CONTENT intent for any openable type. The host activity
 * must forward its onActivityResult here so the picked Uri reaches the page, and the one pending
 * callback is the only state.
 */
package com.daldara.game.sdk.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持网页选择文件上传：打开系统文件选择，选中的文件在 onActivityResult 中交给网页
 */
public class BoRanWebChromeClient extends WebChromeClient {
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x1F01;
    private Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;

    public BoRanWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // If a second request comes before the first returns, the older callback is answered with
        // null so it is not left waiting.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // With no app able to pick files, the callback gets null at once; true is still
            // returned because the callback has been answered.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result with another request code, or one that arrives after the callback was answered,
        // is ignored.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // A cancel, a failed result or an intent without data all give null; otherwise the single
        // Uri from getData is passed on.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        mFilePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so a repeated result cannot answer the same callback twice.
        mFilePathCallback = null;
    }
}
