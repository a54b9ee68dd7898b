/*
 * Drives the SDK's game-facing calls end to end against the test server from SdkTestBase: role
 * reporting, logout, the user-center bridge, the floating button's menu and drag, the exit prompt
 * and lifecycle forwards. Each test checks the codes a Recorder receives, plus side effects such
 * as saved login state, children of the content view, started intents and WebView loads.
 */
package com.daldara.game.sdk;

import static com.daldara.game.sdk.PayTest.js;
import static com.daldara.game.sdk.PayTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.floating.FloatingView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GameCallsTest extends SdkTestBase {

    /**
     * The floating button is added to this view, so its child count shows whether the button is
     * present.
     */
    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Starts SDKActivity on a test-server page and returns the instance that nextSdkActivity
     * resolves from that launch.
     */
    private Activity openPage(String name) {
        SDKActivity.loadUrl(activity, server.baseUrl() + "/page/" + name);
        return nextSdkActivity(activity);
    }

    @Test
    public void reportGameRoleSendsTheRoleToTheServer() throws Exception {
        Recorder role = new Recorder();
        GameRoleInfo info = new GameRoleInfo();
        info.setRoleId("r7");
        info.setRoleName("knight");
        // Before login, the call answers 103 synchronously, with no wait.
        SdkManager.defaultSDK().reportGameRole(activity, info, role);
        assertEquals(103, role.last());
        loginWithSubAccount();
        SdkManager.defaultSDK().reportGameRole(activity, info, role);
        // After login, the report is answered asynchronously, so the test waits for the second
        // code before checking 231 and the role the server received.
        waitUntil(() -> role.codes.size() == 2);
        assertEquals(231, role.last());
        assertEquals("knight", server.lastRole().get("roleName"));
        // An empty role id is also answered asynchronously, with 232 and a message.
        info.setRoleId("");
        SdkManager.defaultSDK().reportGameRole(activity, info, role);
        waitUntil(() -> role.codes.size() == 3);
        assertEquals(232, role.last());
        assertEquals("角色信息不完整", role.lastMsg());
    }

    @Test
    public void logoutSdkClearsTheUserAndHidesTheFloatingButton() throws Exception {
        Recorder out = new Recorder();
        server.initOk = false;
        // With init failing, logout before any login answers 272.
        assertEquals(103, initSdk());
        SdkManager.defaultSDK().logoutSDK(activity, out);
        assertEquals(272, out.last());
        server.initOk = true;
        loginWithSubAccount();
        SdkManager.defaultSDK().showFloatingButton(activity);
        // One child means the floating button is attached; the logout below must remove it as well
        // as clear the login.
        assertEquals(1, content().getChildCount());
        SdkManager.defaultSDK().logoutSDK(activity, out);
        assertEquals(271, out.last());
        assertFalse(UserCookies.getInstance(activity).isLogin());
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void userCenterExitAndChangeAccountGiveTheLogoutListener215() throws Exception {
        loginWithSubAccount();
        Recorder logout = new Recorder();
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        // Both page calls take the same path. Each round saves a user first because the previous
        // round logged out, then expects 215, a cleared login and a finishing page.
        for (String call : new String[]{"userExit", "changeAccount"}) {
            UserCookies.getInstance(activity).saveUserInfo("1", "player01", "", "token");
            Activity sdk = openPage("user_center");
            js(page(sdk), call);
            assertEquals(215, logout.last());
            assertFalse(UserCookies.getInstance(activity).isLogin());
            assertTrue(sdk.isFinishing());
        }
        // Exactly one logout callback per page call, with none extra.
        assertEquals(2, logout.codes.size());
    }

    @Test
    public void floatingButtonMenuOpensItsItemsAndFollowsPauseAndResume() throws Exception {
        loginWithSubAccount();
        SdkManager sdk = SdkManager.defaultSDK();
        sdk.showFloatingButton(activity);
        FloatingView button = (FloatingView) content().getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point stay within the touch slop, so this is a tap, and it opens
        // the menu.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0);
        // The menu has two items, and the second one shows its bubble.
        assertEquals(2, items.getChildCount());
        assertEquals("个人中心", ((TextView) find(items.getChildAt(0), "br_floatingItemName")).getText().toString());
        View message = items.getChildAt(1);
        assertEquals("消息", ((TextView) find(message, "br_floatingItemName")).getText().toString());
        assertEquals(View.VISIBLE, find(message, "br_floatingItemBubble").getVisibility());
        // Clicking the second item opens SDKActivity on the message page, hides the bubble and
        // closes the menu.
        find(message, "br_floatingItemLayout").performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/page/message", open.getStringExtra(SDKActivity.KEY_URL));
        assertEquals(View.GONE, find(message, "br_floatingItemBubble").getVisibility());
        assertFalse(menu.isShowing());

        // Dragged to the right edge, the button opens its menu to its left, on screen.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A move to x 2000 passes the slop and drags the button right, with x clamped to at most
        // maxX; release snaps it to the right edge.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2000, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2000, 5, 0));
        // Idling the main looper runs any work posted by the release before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        int[] at = new int[2];
        button.getChildAt(0).getLocationOnScreen(at);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
        // The popup window's x must be on screen and left of the button's icon.
        assertTrue(lp.x >= 0 && lp.x < at[0]);
        menu.dismiss();

        // onPause detaches the button, and onResume puts the same instance back.
        sdk.onPause(activity);
        assertEquals(0, content().getChildCount());
        sdk.onResume(activity);
        assertSame(button, content().getChildAt(0));
        // After an explicit hide, onResume no longer restores the button.
        sdk.hideFloatingButton();
        assertEquals(0, content().getChildCount());
        sdk.onResume(activity);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void exitGameAsksAndAnswers241Or242() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SdkManager sdk = SdkManager.defaultSDK();
        // Without a listener, exitGame returns false; with one, it returns true and shows a
        // confirm dialog.
        assertFalse(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, back, null));
        Recorder exit = new Recorder();
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, back, exit));
        find(latestDialog(), "br_exitConfirmCancel").performClick();
        // Cancel answers 242; submit answers 241 and also closes the dialog.
        assertEquals(242, exit.last());
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, back, exit));
        find(latestDialog(), "br_exitConfirmSubmit").performClick();
        assertEquals(241, exit.last());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void commonPageBridgeChangesPasswordAndAnswersThePage() throws Exception {
        loginWithSubAccount();
        Activity sdk = openPage("user_center");
        WebView web = page(sdk);
        // The change is kept only for the logged-in account; the call for another account leaves
        // the stored password as it was, which the reads below check.
        js(web, "onPwdChange", "player01", "newpass9");
        js(web, "onPwdChange", "someone", "other");
        // Both the cookie password and the first history entry are encoded with the device id as
        // key, so they are decoded with it here.
        String key = Utils.getInstance().getDeviceId(activity);
        String stored = activity.getSharedPreferences("br_user_cookies", 0).getString("password", "");
        assertEquals("newpass9", new MD5Decode().authcodeDecode(stored, key));
        String history = new LoginHistoryService(activity).getAll().get(0).getPassword();
        assertEquals("newpass9", new MD5Decode().authcodeDecode(history, key));

        js(web, "haveWeChat");
        // The bridge answers by loading a javascript: URL that calls back into the page: 2 before
        // a package with that name is installed, and 1 after.
        assertEquals("javascript: haveWeChat(2)", shadowOf(web).getLastLoadedUrl());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        js(web, "haveWeChat");
        assertEquals("javascript: haveWeChat(1)", shadowOf(web).getLastLoadedUrl());
        js(web, "copyText", "CODE-42");
        ClipboardManager clip = activity.getSystemService(ClipboardManager.class);
        assertEquals("CODE-42", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容复制成功", ShadowToast.getTextOfLatestToast());
        // canGoBack is forced true so that webGoBack has history to go back through; the shadow
        // counts the goBack calls.
        shadowOf(web).setCanGoBack(true);
        js(web, "webGoBack");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        js(web, "exitWebView");
        assertTrue(sdk.isFinishing());

        // A page from another origin gets no use of the bridge.
        web.loadUrl("http://elsewhere.example/page");
        js(web, "onPwdChange", "player01", "stolen1");
        stored = activity.getSharedPreferences("br_user_cookies", 0).getString("password", "");
        assertEquals("newpass9", new MD5Decode().authcodeDecode(stored, key));
    }

    @Test
    public void lifecycleForwardsRunBareAndOnDestroyLeavesAFreshSdk() throws Exception {
        // Each lifecycle forward runs on an initialized SDK and must not throw, even with a null
        // result intent. onDestroy then drops the singleton, so defaultSDK builds a new one with
        // no settings.
        assertEquals(101, initSdk());
        SdkManager sdk = SdkManager.defaultSDK();
        sdk.onCreate(activity);
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onNewIntent(activity, new Intent());
        sdk.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        sdk.onDestroy(activity);
        assertNotSame(sdk, SdkManager.defaultSDK());
        assertNull(SdkManager.defaultSDK().getBoRanSdkSetting());
    }
}
