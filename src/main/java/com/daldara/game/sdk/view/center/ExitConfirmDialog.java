/*
 * Asks the player to confirm leaving the game and reports the choice to the listener. Confirm
 * gives 241; the cancel button or a back-key cancel gives 242.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SDKCallBackListener;

/**
 * 退出游戏确认框：确认回调 241，取消（按钮或返回键）回调 242
 */
public class ExitConfirmDialog extends Dialog {
    private SDKCallBackListener mListener;

    public ExitConfirmDialog(Activity activity, SDKCallBackListener listener) {
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mListener = listener;
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_exit_confirm"), null));
        setCanceledOnTouchOutside(false);
        findViewById(UtilResources.getId("br_exitConfirmSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.callBack(241, "退出游戏");
            }
        });
        findViewById(UtilResources.getId("br_exitConfirmCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.callBack(242, "取消退出");
            }
        });
        // dismiss() does not trigger onCancel, so the cancel button does not cause a second 242.
        // Only the back key reaches here, because outside touches are disabled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.callBack(242, "取消退出");
            }
        });
    }
}
