/*
 * Offers a new version. The submit button opens mUrl with an ACTION_VIEW intent, or shows a toast
 * when no app can handle it. With force set, the later button is hidden, back-key and outside
 * cancellation are off, and the dialog stays up after submit. In that mode nothing in the dialog
 * itself can close it.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.util.Utils;

/**
 * 版本更新提示：更新按钮用浏览器打开下载地址；强制更新时没有“稍后再说”，也不能关闭
 */
public class GameUpdateDialog extends Dialog {
    private Activity mActivity;
    private String mUrl;
    private boolean mForce;

    public GameUpdateDialog(Activity activity, String url, boolean force) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mActivity = activity;
        mUrl = url;
        mForce = force;
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_game_update"), null));
        setCanceledOnTouchOutside(false);
        // setCancelable(false) blocks the back key; the line above already blocks outside touches.
        setCancelable(!force);
        TextView message = findViewById(UtilResources.getId("br_gameUpdateMsg"));
        message.setText(force ? "发现新版本，请更新后再进入游戏" : "发现新版本，是否立即更新？");
        View later = findViewById(UtilResources.getId("br_gameUpdateLater"));
        later.setVisibility(force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(UtilResources.getId("br_gameUpdateSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uri.parse accepts any string; a URL that no installed app can open ends in
                    // the ActivityNotFoundException branch.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                } catch (ActivityNotFoundException e) {
                    Utils.getInstance().toast(mActivity, "未找到可用的浏览器");
                }
                // In force mode the dialog stays open, so the player can tap update again after
                // coming back.
                if (!mForce) {
                    dismiss();
                }
            }
        });
    }
}
