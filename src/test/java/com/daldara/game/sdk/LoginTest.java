/*
 * Drives the login dialog against the test server: empty fields, a wrong password, no network,
 * term links, the forgot-password page, the update and bulletin dialogs shown before login, and
 * the saved-account list that refills the form. The checks are the codes reaching a Recorder and
 * the toast texts. The helpers type into fields and press buttons found by resource name. After
 * login plus a sub-account the userId has a suffix, while loginSimple gives 210 with the plain id.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.bulletin.BulletinDialog;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.sdk.view.center.GameUpdateDialog;
import com.daldara.game.sdk.view.center.UserClauseDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class LoginTest extends SdkTestBase {

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * Types both fields, then presses submit, so every call replaces whatever the form held
     * before.
     */
    private static void submit(View root, String account, String password) {
        type(root, "br_userLoginAccount", account);
        type(root, "br_userAccountPassword", password);
        find(root, "br_userAccountSubmit").performClick();
    }

    /**
     * Opens either login variant and returns the decor view of the newest dialog once it is
     * showing, so that fields can be found by id.
     */
    private View showLogin(boolean simple, Recorder login) throws Exception {
        if (simple) {
            SdkManager.defaultSDK().loginSimple(activity, login);
        } else {
            SdkManager.defaultSDK().login(activity, login);
        }
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    @Test
    public void accountLoginThenSubAccountGivesTheGame210() throws Exception {
        Recorder login = loginWithSubAccount();
        assertEquals(Arrays.asList(210), login.codes);
        // The 210 message is JSON. Its userId carries the sub-account suffix, and the
        // mTrumpetToken sent to trumpet_enter must equal the one LoginDataContainer keeps.
        JSONObject data = new JSONObject(login.lastMsg());
        assertEquals("10001_1", data.getString("userId"));
        assertFalse(data.getString("token").isEmpty());
        assertEquals(server.lastParams("/v2/user/trumpet_enter").get("mTrumpetToken"),
                LoginDataContainer.getInstance().getTrumpetToken());
        assertTrue(UserCookies.getInstance(activity).isLogin());
    }

    @Test
    public void loginRules() throws Exception {
        server.addAccount("player01", "secret88");
        Recorder login = new Recorder();
        // Before init, login answers 211 at once. A login started while init is still running also
        // answers 211, and init then finishes with 101.
        SdkManager.defaultSDK().login(activity, login);
        assertEquals(211, login.last());
        Recorder init = new Recorder();
        SdkManager.defaultSDK().initSDK(activity, setting(), init);
        SdkManager.defaultSDK().login(activity, login);
        assertEquals(Arrays.asList(211, 211), login.codes);
        waitUntil(() -> init.last() == 101);

        View root = showLogin(false, login);
        submit(root, "player01", "wrong999");
        // A wrong password is rejected by the server, so the test waits for the toast; an empty
        // account or password is caught locally and toasts at once.
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(root, "", "secret88");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit(root, "player01", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // None of the attempts above logs the user in.
        assertFalse(UserCookies.getInstance(activity).isLogin());

        // With no active network, login answers 211 with a message and does not reach the form.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SdkManager.defaultSDK().login(activity, login);
        assertEquals(Arrays.asList(211, 211, 211), login.codes);
        assertEquals("网络不可用", login.lastMsg());
    }

    @Test
    public void updateThenBulletinShowBeforeLogin() throws Exception {
        // Giving the server a download URL and a bulletin URL makes login show the update dialog
        // first. Choosing later leads to the bulletin, and closing that leads to the login form.
        server.downloadUrl = server.baseUrl() + "/page/app";
        server.bulletinUrl = server.baseUrl() + "/page/bulletin";
        assertEquals(101, initSdk());
        SdkManager.defaultSDK().login(activity, new Recorder());
        Dialog update = latestDialog();
        assertTrue(update instanceof GameUpdateDialog);
        find(update, "br_gameUpdateLater").performClick();
        waitUntil(() -> latestDialog() instanceof BulletinDialog);
        Dialog bulletin = latestDialog();
        assertEquals(server.bulletinUrl,
                shadowOf((WebView) find(bulletin, "br_clauseWebView")).getLastLoadedUrl());
        find(bulletin, "br_clauseWebCancel").performClick();
        waitUntil(() -> latestDialog() != bulletin);
        // Finding the account field here confirms the login form is the dialog now showing.
        find(latestDialog(), "br_userLoginAccount");
    }

    @Test
    public void loginLinksOpenTermsAndForgotPassword() throws Exception {
        assertEquals(101, initSdk());
        View root = showLogin(false, new Recorder());
        // Each row holds the link's view id, the expected dialog title and the test-server page
        // that the dialog must load.
        String[][] links = {{"br_userLoginProtocol", "用户注册服务协议", "protocol"},
                {"br_userLoginPolicy", "隐私政策", "policy"},
                {"br_userLoginStatement", "网络游戏行业防沉迷自律公约", "statement"}};
        for (String[] link : links) {
            find(root, link[0]).performClick();
            Dialog clause = latestDialog();
            assertTrue(clause instanceof UserClauseDialog);
            assertEquals(link[1], text(clause.getWindow().getDecorView(), "br_clauseWebTitle"));
            assertEquals(server.baseUrl() + "/page/" + link[2],
                    shadowOf((WebView) find(clause, "br_clauseWebView")).getLastLoadedUrl());
        }
        // Forgot password starts SDKActivity on the URL taken from init data, not a dialog.
        find(root, "br_userLoginForgot").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/forgot_pwd", intent.getStringExtra(SDKActivity.KEY_URL));
    }

    @Test
    public void loginSimpleGives210StraightAndHistoryRefillsTheForm() throws Exception {
        assertEquals(101, initSdk());
        server.addAccount("player01", "secret88");
        Recorder login = new Recorder();
        submit(showLogin(true, login), "player01", "secret88");
        waitUntil(() -> login.last() == 210);
        assertEquals("10001", new JSONObject(login.lastMsg()).getString("userId"));
        // loginSimple starts no activity on the way to 210.
        assertNull(shadowOf(activity).getNextStartedActivity());

        View root = showLogin(true, login);
        // Reopening the form fills in the last saved account asynchronously, so the test waits for
        // it.
        waitUntil(() -> text(root, "br_userLoginAccount").equals("player01"));
        // The fields are cleared so the refill below can only come from the history list.
        type(root, "br_userLoginAccount", "");
        type(root, "br_userAccountPassword", "");
        find(root, "br_userAccountArrow").performClick();
        ListView list = find(latestDialog(), "br_selectHistoriesList");
        // Clicking the first history row sends the account and decoded password back through
        // SelectHistoriesUserDialog's Handler, so the test waits for the password field to fill.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitUntil(() -> text(root, "br_userAccountPassword").equals("secret88"));
        assertEquals("player01", text(root, "br_userLoginAccount"));
    }
}
