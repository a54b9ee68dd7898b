/*
 * Shows a dialog with a title and a WebView that loads the given URL, and closes when the cancel
 * icon is tapped. Everything is built in the constructor, so the page starts loading before show()
 * is called.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;
import com.daldara.game.common.util.UtilResources;

public class UserClauseDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String loadUrl;
    private WebView clauseWebView;
    private Activity mActivity;
    private ImageView ivCancel;
    private TextView webTitle;

    public UserClauseDialog(Activity activity, String title, String loadUrl) {
        // Uses the login dialog style. The size comes from UtilDPI for 400 by 380.
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        this.loadUrl = loadUrl;
        this.mActivity = activity;
        this.title = title;
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

    // 初始化条款信息==============================================
    private void initViews() {
        setContentView(View.inflate(mActivity, UtilResources.getLayoutId("br_clause_web_view"), null));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = UtilDPI.getInt(mActivity, 400);
        lp.height = UtilDPI.getInt(mActivity, 380);
        getWindow().setAttributes(lp);
        webTitle = findViewById(UtilResources.getId("br_clauseWebTitle"));
        webTitle.setText(title);
        ivCancel = findViewById(UtilResources.getId("br_clauseWebCancel"));
        ivCancel.setOnClickListener(this);

        clauseWebView = findViewById(UtilResources.getId("br_clauseWebView"));
        WebSettings settings = clauseWebView.getSettings();
        settings.setSaveFormData(false);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE fetches the page from the network each time instead of reusing a cached
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        clauseWebView.loadUrl(loadUrl);
    }

    @Override
    public void onClick(View v) {
        // Compares the view instance rather than its id. cancel() runs the dialog's cancel path
        // rather than a plain dismiss.
        if (v == ivCancel) {
            cancel();
        }
    }
}
