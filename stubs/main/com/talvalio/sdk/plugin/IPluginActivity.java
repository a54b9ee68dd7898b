// Stand-in for the channel plug-in host's IPluginActivity (the host program is not part of this
// project): the host forwards its activity's callbacks here. Start/finish calls go to the held
// activity; the other callbacks do nothing unless a plug-in overrides them.
package com.talvalio.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 插件 Activity 基类：宿主 Activity 的回调转到这里
 */
public class IPluginActivity {
    private Activity mActivity;

    public IPluginActivity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mActivity.startActivityForResult(intent, requestCode, options);
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public void startActivity(Intent intent, Bundle options) {
        mActivity.startActivity(intent, options);
    }

    public void finish() {
        mActivity.finish();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
