/*
 * Adapts the host activity's lifecycle to the game SDK. Each lifecycle hook the plugin framework
 * calls is forwarded to SdkManager.defaultSDK() with the activity captured at construction, so the
 * SDK sees the same activity on every call. Navigation overrides and configuration changes have
 * empty bodies here. Focus and permission results go to the IPluginActivity superclass.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talvalio.sdk.plugin.IPluginActivity;
import com.daldara.game.sdk.SdkManager;

public class OppoPluginActivity extends IPluginActivity  {

    /**
     * Host activity given to the constructor and handed unchanged to every SdkManager call below.
     */
    private Activity activity;

    public OppoPluginActivity(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    @Override
    public void onCreate() {
        SdkManager.defaultSDK().onCreate(activity);
    }

    @Override
    public void onStart() {
        SdkManager.defaultSDK().onStart(activity);
    }

    @Override
    public void onRestart() {
        SdkManager.defaultSDK().onRestart(activity);
    }

    @Override
    public void onResume() {
        SdkManager.defaultSDK().onResume(activity);
    }

    @Override
    public void onPause() {
        SdkManager.defaultSDK().onPause(activity);
    }

    @Override
    public void onStop() {
        SdkManager.defaultSDK().onStop(activity);
    }

    @Override
    public void onDestroy() {
        SdkManager.defaultSDK().onDestroy(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Hands all three result values to the SDK unchanged, together with the host activity.
        SdkManager.defaultSDK().onActivityResult(activity,requestCode,resultCode,data);
    }

    /**
     * 如果有需求，可以重写以下方法
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        SdkManager.defaultSDK().onNewIntent(activity,intent);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

    }
    /**
     * These navigation overrides have empty bodies, so calls made through this plugin start no
     * activity and finish nothing.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode){}
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options){}
    @Override
    public void startActivity(Intent intent){}
    @Override
    public void startActivity(Intent intent, Bundle options){}
    @Override
    public void finish(){}
    /**
     * Unlike the hooks above, focus changes and permission results go only to the IPluginActivity
     * superclass and never reach SdkManager.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
