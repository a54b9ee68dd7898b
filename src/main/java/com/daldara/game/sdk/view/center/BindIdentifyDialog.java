/*
 * Real-name verification dialog. Submit validates the trimmed name and ID number locally, then
 * posts them with the common parameters to /v2/user/bind_identify while a progress dialog is
 * shown. The server's msg is toasted either way, and the dialog closes only when status is 1.
 * Cancel closes it without a request, and touching outside does nothing.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证：填写真实姓名和身份证号提交，成功后关闭
 */
public class BindIdentifyDialog extends Dialog {
    private Activity mActivity;
    private EditText mEdtRealName;
    private EditText mEdtIdCard;

    public BindIdentifyDialog(Activity activity) {
        // The br_ names are resolved at run time through UtilResources, so the inflated layout
        // must contain views with these ids.
        super(activity, UtilResources.getStyleId("br_dialog_login"));
        mActivity = activity;
        setContentView(View.inflate(activity, UtilResources.getLayoutId("br_bind_identify"), null));
        setCanceledOnTouchOutside(false);
        mEdtRealName = findViewById(UtilResources.getId("br_bindIdentifyName"));
        mEdtIdCard = findViewById(UtilResources.getId("br_bindIdentifyCard"));
        findViewById(UtilResources.getId("br_bindIdentifySubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBindIdentify();
            }
        });
        findViewById(UtilResources.getId("br_bindIdentifyCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void doBindIdentify() {
        String realName = mEdtRealName.getText().toString().trim();
        String idCard = mEdtIdCard.getText().toString().trim();
        // If either check fails nothing is sent; because of ||, the ID number is checked only
        // after the name passes.
        if (!Utils.getInstance().formatRealName(mActivity, realName)
                || !Utils.getInstance().formatIdentify(mActivity, idCard)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("realName", realName);
        map.put("idCard", idCard);
        Utils.getInstance().showProgress(mActivity, "正在提交");
        TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/user/bind_identify"), new NewFetchSdkUrlParams(mActivity).fetchParams(map),
                new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
                        // new String(content) uses the platform default charset. A null decode
                        // result gives the generic failure toast and leaves the dialog open.
                        Map<String, Object> result = new JsonObjectCoder().decode(new String(content), null);
                        Object msg = result == null ? null : result.get("msg");
                        Utils.getInstance().toast(mActivity, msg == null ? "认证失败，请重试" : msg.toString());
                        // status is compared as text, so both a number 1 and the string "1" count
                        // as success.
                        if (result != null && "1".equals(String.valueOf(result.get("status")))) {
                            dismiss();
                        }
                    }
                });
    }
}
