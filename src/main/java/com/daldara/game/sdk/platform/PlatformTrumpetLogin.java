/*
 * Opens SDKActivity with KEY_TRUMPET_LOGIN set to true, using the activity given at construction
 * as both context and launcher.
 */
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

import com.daldara.game.sdk.activity.SDKActivity;

/**
 * 小号登录：打开 SDKActivity 的小号模式，由它显示小号选择框
 */
public class PlatformTrumpetLogin {
    private Activity mActivity;

    public PlatformTrumpetLogin(Activity activity) {
        mActivity = activity;
    }

    public void platformLogin() {
        Intent intent = new Intent(mActivity, SDKActivity.class);
        intent.putExtra(SDKActivity.KEY_TRUMPET_LOGIN, true);
        mActivity.startActivity(intent);
    }
}
