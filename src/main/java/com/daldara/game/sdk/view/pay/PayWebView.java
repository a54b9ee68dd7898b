/*
 * Hosts a payment web page in a WebView set up from a Bundle and lets the page's JavaScript call
 * into the app through an object registered as appAndroidJS. The bridge methods are invoked off
 * the UI thread, so most post their work to a Handler, report to SdkManager's pay listener with
 * code 221 for cancel or 223 for success, and finish the activity. The install checks answer the
 * page by loading a javascript: URL that calls a page function with 1 or 2. The back key either
 * asks the page to close itself or goes back in history.
 */
package com.daldara.game.sdk.view.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.task.PayPlatformCallBackListener;
import com.daldara.game.sdk.task.alipay.Alipay;
import com.daldara.game.sdk.view.center.BindIdentifyDialog;
import com.daldara.game.sdk.view.web.BoRanWebChromeClient;
import com.daldara.game.sdk.view.web.BoRanWebViewClient;
import com.daldara.game.sdk.view.web.BoRanWebViewDownLoadListener;

public class PayWebView extends WebView {
	private Activity mActivity;
	private float mMoney;
	private String mProductName;
	private String mExtInfo;
	private String mServerId;
	private String mRoleId;
	private String mRoleName;
	private String mPayUrl;// 接口url
	public final static int PAY_COIN = 1;// 购买平台币
	public final static int PAY_GAME = 2;// 购买游戏币
	/**
	 * Created when the view is constructed, so posted runnables run on that thread's looper,
	 * normally the UI thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Values are read from the Bundle by fixed keys; a missing key yields null, or 0 for
	 * KEY_MONEY, and a null KEY_PAY_URL is passed to loadUrl as is.
	 */
	public PayWebView(Activity activity, Bundle bundle) {
		super(activity);
		mActivity = activity;
		mMoney = bundle.getFloat("KEY_MONEY");
		mProductName = bundle.getString("KEY_PRDUCTNAME");
		mExtInfo = bundle.getString("KEY_EXTINFO");
		mServerId = bundle.getString("KEY_SERVERID");
		mRoleId = bundle.getString("KEY_ROLEID");
		mRoleName = bundle.getString("KEY_ROLENAME");
		mPayUrl = bundle.getString("KEY_PAY_URL");

		// Fetched before initView so the copyText bridge method has a clipboard as soon as the
		// page can call it.
		mClipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

		initView();
		// Reading the debug flag may throw, for example if the SDK settings are not set up; the
		// exception is logged so page loading still goes ahead.
		try {
			if (SdkManager.defaultSDK().getBoRanSdkSetting().isDEBUG()) {
				Log.i(SdkManager.DaldaRaSdkTag, "url：" + mPayUrl);
			}
		} catch (Exception e) {
			Log.i(SdkManager.DaldaRaSdkTag, "支付页面检查DEBUG：" + e.getMessage());
		}
		loadUrl(mPayUrl);
	}

	private ClipboardManager mClipboardManager;

	private void initView() {
		configWebView();
	}

	/**
	 * JavaScript and DOM storage are enabled because the page drives payment through appAndroidJS
	 * and may keep state in local storage.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void configWebView() {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		WebSettings mWebSetting = this.getSettings();

		mWebSetting.setSaveFormData(false);
		mWebSetting.setUseWideViewPort(true);
		mWebSetting.setAllowFileAccess(true);
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE together with clearing cache, history and form data means each payment
		// page opens with no leftovers from an earlier session.
		mWebSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebSetting.setDomStorageEnabled(true);

		PayWebView.this.requestFocus();

		this.clearCache(true);
		this.clearHistory();
		this.clearFormData();

		PayWebView.this.setWebChromeClient(new BoRanWebChromeClient(mActivity));
		PayWebView.this.setWebViewClient(new BoRanWebViewClient(mActivity, false, false));
		this.setDownloadListener(new BoRanWebViewDownLoadListener(mActivity));
		// Only ACTION_DOWN of the back key is handled and consumed; ACTION_UP and other keys
		// return false and go to default handling.
		this.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN:
						try {
							// getUrl can be null before any page loads; the resulting exception is
							// caught and logged and the key is still consumed.
							String gameUrl = PayWebView.this.getUrl();
							if (gameUrl.contains("_6lyx_init_home")) {// 当url包含"_6lyx_init_home"时调用js的closePayNative方法,关闭支付页面
								loadUrl("javascript: closePayNative()");
							} else {
								// 网页返回
								goBack();
							}
						} catch (Exception e) {
							Log.i(SdkManager.DaldaRaSdkTag, "判断官方地址失败：" + e.getMessage());
						}
						return true;
					}
				}
				return false;
			}
		});
		// The name appAndroidJS is the global JavaScript object the page calls; renaming it breaks
		// every bridge method below.
		this.addJavascriptInterface(new JSInterfaceObj(), "appAndroidJS");
	}

	/**
	 * Posting lets close be called from any thread while finish runs on mHandler's thread.
	 */
	public void close() {
		mHandler.post(new Runnable() {
			public void run() {
				mActivity.finish();
			}
		});
	}

	class JSInterfaceObj {
		@JavascriptInterface
		public void payCancel() {
			mHandler.post(new Runnable() {
				public void run() {
					// 221 is the code this class reports for a cancelled payment, with a localized
					// message looked up by resource name.
					SdkManager.defaultSDK().getOnPayListener().callBack(221, mActivity.getResources().getString(UtilResources.getStringId("br_pay_cancel")));
					mActivity.finish();
				}
			});
		}

		@JavascriptInterface
		public void paySuccess(final String orderNum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBackSuccess(orderNum);
				}
			});
		}

		@JavascriptInterface
		public void haveWeChat() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Reports 1 if the fixed package is installed and 2 otherwise, by calling the
					// page's haveWeChat function through a javascript: URL.
					boolean check = checkApkExist(mActivity, "com.tencent.mm");
					String jsUrl = "javascript: haveWeChat(" + ((check) ? 1 : 2) + ")";
					PayWebView.this.loadUrl(jsUrl);
				}
			});

		}

		@JavascriptInterface
		public void haveZFB() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					boolean check = checkApkExist(mActivity, "com.eg.android.AlipayGphone");
					String jsUrl = "javascript: haveZFB(" + ((check) ? 1 : 2) + ")";
					PayWebView.this.loadUrl(jsUrl);
				}
			});

		}

		/**
		 * Starts the native payment straight from the bridge call without posting; only a result
		 * code of 1 is acted on, passing msg on as the order number.
		 */
		@JavascriptInterface
		public void androidAliPay(String order_id, String good_name, String money) {
			Alipay alipay = new Alipay(mActivity);
			alipay.doAlipay(order_id, good_name, money, 2, new PayPlatformCallBackListener() {
				@Override
				public void callBack(int code, String msg) {
					if (code == 1) {
						callBackSuccess(msg);
					}
				}
			});
		}

		@JavascriptInterface
		public void webGoBack() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// PayWebView.super.goBack calls the WebView implementation directly, and only
					// when history exists.
					if (PayWebView.this.canGoBack()) {
						PayWebView.super.goBack();
					}
				}
			});
		}

		@JavascriptInterface
		public void copyText(final String content) {
			// A Handler on the main looper is made per call here instead of reusing mHandler, so
			// clipboard, toast and dialog work still reaches the UI thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					ClipData data = ClipData.newPlainText(null, content);
					mClipboardManager.setPrimaryClip(data);
					Toast.makeText(mActivity, "内容复制成功", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void bindIdentify() {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					new BindIdentifyDialog(mActivity).show();
				}
			});
		}

		@JavascriptInterface
		public void exitWebView() {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public void run() {
					if (mActivity != null) {
						mActivity.finish();
					}
				}
			});
		}
	}

	/**
	 * Reports code 223 with the order number and then finishes the activity, so the listener is
	 * notified before the page goes away.
	 */
	private void callBackSuccess(String orderNum) {
		SdkManager.defaultSDK().getOnPayListener().callBack(223, orderNum);
		mActivity.finish();
	}

	/**
	 * Returns false for a null or empty name; otherwise getApplicationInfo succeeds only for an
	 * installed package and throws NameNotFoundException when it is absent.
	 */
	private boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
