/*
 * Shows a fixed-size web dialog that loads the given URL with JavaScript and DOM storage on and
 * the cache off. Closing goes through dismiss, whether from the cancel view or the back key. The
 * dismiss listener then reports the close to the caller's OnCloseListener.
 */
package com.daldara.game.sdk.bulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;

/**
 * 游戏公告：网页展示公告，关闭（关闭图标或返回键）时回调 onClose()
 */
public class BulletinDialog extends Dialog {
    private OnCloseListener mOnCloseListener;

    @SuppressLint("SetJavaScriptEnabled")
    public BulletinDialog(Activity activity, String url, OnCloseListener listener) {
        // The style, layout and view ids are found by name through UtilResources, so
        // initResourcesContext must have been called before construction.
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mOnCloseListener = listener;
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_clause_web_view"), null));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sizes are given in dp and converted to pixels: 400 by 380 dp becomes 600 by 570 px at
        // density 1.5.
        lp.width = UtilDPI.getInt(activity, 400);
        lp.height = UtilDPI.getInt(activity, 380);
        getWindow().setAttributes(lp);
        // Touches outside do not close the dialog, but the back key still cancels it, which also
        // ends in dismiss.
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(UtilResources.getId("br_clauseWebTitle"))).setText("游戏公告");
        findViewById(UtilResources.getId("br_clauseWebCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 关闭图标、返回键都会走到这里，每次展示只回调一次
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mOnCloseListener.onClose();
            }
        });

        WebView webView = findViewById(UtilResources.getId("br_clauseWebView"));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new BoRanWebViewClient(activity, false, false));
        webView.loadUrl(url);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
