/*
 * Drives the SDK's pay flow from a Robolectric game activity. A pay call opens SDKActivity with a
 * web pay page, and the tests fire that page's JavaScript bridge by reflection, as the page script
 * would. Results land in a Recorder listener and are checked as code and message sequences. Pay
 * calls are throttled through SdkManager's mLastPayClickTime, which lastPayAgo rewrites so each
 * call falls inside or outside that window on purpose. PayTask payments and real-name binding are
 * driven the same way, idling the main looper until background answers arrive.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.platform.PayData;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PayTest extends SdkTestBase {

    /** Calls the page's JS bridge as its script does, then runs what it posted. */
    static void js(WebView web, String name, Object... args) throws Exception {
        // A real WebView stays on its page after the bridge loads a javascript: URL; Robolectric's
        // getUrl returns that URL instead, so the page the view opened is put back.
        if (web.getUrl().startsWith("javascript:")) {
            ReflectionHelpers.setField(shadowOf(web), "originalUrl", ReflectionHelpers.getField(web, "mUrl"));
        }
        Object bridge = shadowOf(web).getJavascriptInterface("appAndroidJS");
        // Every declared method with that name is invoked with the same arguments, so an overload
        // of the name is called too; a name with no match invokes nothing.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Bridge methods post their work to the main looper, so idling it here makes their effects
        // visible to the caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web view SDKActivity shows. */
    static WebView page(Activity sdk) {
        // Assumes the WebView is the first child of the content frame; any other layout makes this
        // cast fail.
        return (WebView) ((ViewGroup) sdk.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * One fixed order; the pay URL check looks for its product name and role id.
     */
    private static PayData order() {
        PayData data = new PayData();
        data.setMoney(6);
        data.setProductName("gem60");
        data.setRoleId("r7");
        return data;
    }

    /** Sets the last accepted pay call to ago ms before now. */
    private static void lastPayAgo(long ago) throws Exception {
        // Reads SdkManager's private throttle timestamp by reflection, so renaming that field
        // breaks these tests with NoSuchFieldException.
        Field f = SdkManager.class.getDeclaredField("mLastPayClickTime");
        f.setAccessible(true);
        // Example: ago 3000 puts the last call 3 s back, and the first test shows such a call is
        // accepted; 2900 is dropped.
        f.setLong(SdkManager.defaultSDK(), System.currentTimeMillis() - ago);
    }

    /**
     * Waits until the game activity starts SDKActivity, so the pay call must pass the login,
     * network and throttle checks first.
     */
    private Activity payPage(Recorder pay) throws Exception {
        SdkManager.defaultSDK().pay(activity, order(), pay);
        return nextSdkActivity(activity);
    }

    @Test
    public void payOpensThePayPageWhoseResultsReachTheGame() throws Exception {
        Recorder pay = new Recorder();
        // Before any login the call answers 222 at once, with nothing to wait for.
        SdkManager.defaultSDK().pay(activity, order(), pay);
        assertEquals(222, pay.last());
        loginWithSubAccount();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is saved so it can be restored after the offline check.
        NetworkInfo net = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        // Each pay that must go through first moves the last pay time 3 s back, so the throttle
        // does not swallow it.
        lastPayAgo(3000);
        SdkManager.defaultSDK().pay(activity, order(), pay);
        assertEquals("网络不可用", pay.lastMsg());
        cm.setActiveNetworkInfo(net);
        lastPayAgo(3000);

        Activity sdk = payPage(pay);
        String url = shadowOf(page(sdk)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/v2/pay?") && url.contains("productName=gem60")
                && url.contains("roleId=r7"));
        // 2900 ms is inside the throttle window: this call starts no activity and adds no code to
        // the recorder.
        lastPayAgo(2900);
        SdkManager.defaultSDK().pay(activity, order(), pay);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // paySuccess with an order id reaches the game as 223 carrying that id, and it closes the
        // pay page.
        js(page(sdk), "paySuccess", "ORD1");
        assertEquals(223, pay.last());
        assertEquals("ORD1", pay.lastMsg());
        assertTrue(sdk.isFinishing());

        lastPayAgo(3000);
        sdk = payPage(pay);
        js(page(sdk), "payCancel");
        assertEquals(221, pay.last());
        assertEquals("支付已取消", pay.lastMsg());
        assertTrue(sdk.isFinishing());

        SdkManager.defaultSDK().logoutSDK(activity, new Recorder());
        lastPayAgo(3000);
        SdkManager.defaultSDK().pay(activity, order(), pay);
        assertEquals("玩家未登录", pay.lastMsg());
        // Trace: 222 before login, 222 offline, nothing from the throttled call, 223 paid, 221
        // cancelled, 222 after logout.
        assertEquals("[222, 222, 223, 221, 222]", pay.codes.toString());
    }

    @Test
    public void alipayPaysOnlyWhenPayTaskAnswersPaid() throws Exception {
        loginWithSubAccount();
        Recorder pay = new Recorder();
        Activity sdk = payPage(pay);
        // On the pay page the bridge takes the order id, product name and amount, in that order.
        js(page(sdk), "androidAliPay", "ORD2", "gem60", "6.00");
        // No result was queued for PayTask; the sleep lets the background payment finish before
        // the looper is idled, and nothing reaches the game.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pay.codes.isEmpty());
        PayTask.setNextResult("9000", "");
        js(page(sdk), "androidAliPay", "ORD3", "gem60", "6.00");
        // The paid answer arrives from a background thread, so the test waits for 223 instead of
        // asserting at once.
        waitUntil(() -> pay.last() == 223);
        // Only ORD3 appears, which shows that the unpaid ORD2 sent nothing to the game.
        assertEquals("[ORD3]", pay.msgs.toString());
        assertTrue(sdk.isFinishing());

        // A page opened with loadUrl takes product name, amount and then order id, and it gets the
        // result back as a javascript: URL rather than through a game listener.
        SDKActivity.loadUrl(activity, server.baseUrl() + "/page/shop");
        WebView web = page(nextSdkActivity(activity));
        js(web, "androidAliPay", "gem60", "6.00", "ORD4");
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript"));
        assertEquals("javascript: payFail(\"ORD4\")", shadowOf(web).getLastLoadedUrl());
        PayTask.setNextResult("9000", "");
        js(web, "androidAliPay", "gem60", "6.00", "ORD5");
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("ORD5"));
        assertEquals("javascript: paySuccess(\"ORD5\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void checkAgeGivesTheBracketOfTheIdBoundFromThePayPage() throws Exception {
        Recorder age = new Recorder();
        server.initOk = false;
        // With init failing, initSdk returns 103, and checkAge then answers 211 synchronously.
        assertEquals(103, initSdk());
        SdkManager.defaultSDK().checkAge(activity, age);
        assertEquals(211, age.last());
        server.initOk = true;
        // loginWithSubAccount runs init again, and this time it expects 101.
        loginWithSubAccount();
        SdkManager.defaultSDK().checkAge(activity, age);
        // Once logged in, the check goes to the server, so the test waits for the second callback:
        // 262 with the not-verified message.
        waitUntil(() -> age.codes.size() == 2);
        assertEquals(262, age.last());
        assertEquals("未实名认证", age.lastMsg());

        // bindIdentify on the pay page opens the binding dialog; empty fields are refused one at a
        // time with a toast.
        js(page(payPage(new Recorder())), "bindIdentify");
        Dialog bind = latestDialog();
        find(bind, "br_bindIdentifySubmit").performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(bind.getWindow().getDecorView(), "br_bindIdentifyName", "张三");
        find(bind, "br_bindIdentifySubmit").performClick();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        type(bind.getWindow().getDecorView(), "br_bindIdentifyCard", "110101201501011234");
        find(bind, "br_bindIdentifySubmit").performClick();
        // Success dismisses the dialog and shows a toast. The next checkAge returns 261 with
        // bracket "2" for the bound card.
        waitUntil(() -> !bind.isShowing());
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        SdkManager.defaultSDK().checkAge(activity, age);
        waitUntil(() -> age.codes.size() == 3);
        assertEquals(261, age.last());
        assertEquals("2", age.lastMsg());
    }
}
