/*
 * Walks one account through the whole sub-account dialog: an empty list, name checks, filling the
 * list to its cap of ten, renaming a row, switching accounts, and entering a sub-account on a
 * second login. Rows are built from the ListView adapter with getView so their buttons can be
 * clicked. The list is kept by the server, so the renamed ten rows come back after the switch.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.sdk.util.UserCookies;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubAccountTest extends SdkTestBase {

    private static String text(View root, String id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /**
     * Logs player01 in through the login dialog and returns the SDKActivity that follows; the
     * account must be added to the server first.
     */
    private Activity openSubAccounts(Recorder login) throws Exception {
        SdkManager.defaultSDK().login(activity, login);
        submitLogin("player01", "secret88");
        return nextSdkActivity(activity);
    }

    @Test
    public void subAccountsListAddRenameSwitchAndEnter() throws Exception {
        assertEquals(101, initSdk());
        server.addAccount("player01", "secret88");
        Recorder logout = new Recorder();
        SdkManager.defaultSDK().setOnLogoutListener(logout);
        Activity sdk = openSubAccounts(new Recorder());
        Dialog dialog = latestDialog();
        View root = dialog.getWindow().getDecorView();
        ListView list = find(root, "br_trumpetLoginAccounts");
        // The list loads in the background; the empty-list text only shows once the answer
        // arrives.
        waitUntil(() -> text(root, "br_trumpetLoginLoading").equals("没有相关小号"));

        find(root, "br_trumpetLoginAdd").performClick();
        // An invalid name is refused with a toast before any request, so the server never sees
        // trumpet_add.
        type(root, "br_trumpetLoginInput", "bad name!");
        find(root, "br_trumpetLoginRegister").performClick();
        assertEquals("小号只能由字母、数字、汉字组成", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastParams("/v2/user/trumpet_add"));
        for (int n = 1; n <= 10; n++) {
            // On the first round the add form is still open from the rejected attempt; each later
            // round presses add again.
            if (n > 1) {
                find(root, "br_trumpetLoginAdd").performClick();
            }
            type(root, "br_trumpetLoginInput", "小号" + n);
            find(root, "br_trumpetLoginRegister").performClick();
            // Copied into an effectively final local so the lambda can use it.
            int count = n;
            waitUntil(() -> list.getAdapter().getCount() == count);
            assertEquals(View.VISIBLE, list.getVisibility());
        }
        // With ten sub-accounts, add is refused with a toast and the add layout stays hidden.
        find(root, "br_trumpetLoginAdd").performClick();
        assertEquals("小号数量已达10个，无法继续创建", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, find(root, "br_trumpetLoginAddLayout").getVisibility());

        View row = list.getAdapter().getView(0, null, list);
        find(row, "br_itemTrumpetEdit").performClick();
        type(row, "br_itemTrumpetInput", "bad name!");
        find(row, "br_itemTrumpetSubmit").performClick();
        // The invalid rename sends nothing and leaves the submit button enabled.
        assertTrue(find(row, "br_itemTrumpetSubmit").isEnabled());
        type(row, "br_itemTrumpetInput", "改名10");
        find(row, "br_itemTrumpetSubmit").performClick();
        waitUntil(() -> text(row, "br_itemTrumpetName").equals("改名10"));

        // Switching logs the player out: the logout listener gets 216, the dialog and SDKActivity
        // close, and the stored login is cleared.
        find(root, "br_trumpetLoginSwitch").performClick();
        assertEquals(216, logout.last());
        assertFalse(dialog.isShowing());
        assertTrue(sdk.isFinishing());
        assertFalse(UserCookies.getInstance(activity).isLogin());

        Recorder login = new Recorder();
        openSubAccounts(login);
        Dialog again = latestDialog();
        ListView listed = find(again, "br_trumpetLoginAccounts");
        waitUntil(() -> listed.getAdapter().getCount() == 10);
        View first = listed.getAdapter().getView(0, null, listed);
        assertEquals("改名10", text(first, "br_itemTrumpetName"));
        find(first, "br_itemTrumpetLogin").performClick();
        waitUntil(() -> login.last() == 210);
        // The login message is JSON, and entering the first row gives userId 10001_10.
        assertEquals("10001_10", new JSONObject(login.lastMsg()).getString("userId"));
        assertFalse(again.isShowing());
    }
}
