/*
 * Builds a waiting dialog in code, with no layout resource: a spinner and a text view side by
 * side, vertically centred, with 16dp of padding converted to pixels. setText changes the text at
 * any time.
 */
package com.daldara.game.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldara.game.common.util.UtilDPI;

/**
 * 等待框：转圈加一行提示文字
 */
public class WaitingDialog extends Dialog {
    private TextView mTvMessage;

    public WaitingDialog(Context context) {
        super(context);
        // Must run before setContentView, because the platform throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = UtilDPI.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mTvMessage = new TextView(context);
        mTvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(mTvMessage);
        setContentView(layout);
        // Touches outside do not close the dialog; back still can, because setCancelable is left
        // at its default.
        setCanceledOnTouchOutside(false);
    }

    public void setText(String msg) {
        mTvMessage.setText(msg);
    }
}
