/*
 * Registers players through the login dialog's three forms (account, phone and quick) and checks
 * that each leaves the player logged in and on the sub-account step. The register helper starts
 * from a logged-out state and runs a form-specific fill callback on the dialog's view tree. It
 * then submits and waits until the login is stored.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.util.UserCookies;

import org.junit.Test;

import java.util.function.Consumer;

public class RegisterTest extends SdkTestBase {

    /** Opens a registration from the login view, fills it, submits; the player ends up logged in. */
    private View register(String button, Consumer<View> fill) throws Exception {
        // Without this clearing, the login stored by the previous registration would satisfy the
        // isLogin wait at once.
        UserCookies.getInstance(activity).clearUserInfo();
        SdkManager.defaultSDK().login(activity, new Recorder());
        View root = latestDialog().getWindow().getDecorView();
        find(root, button).performClick();
        fill.accept(root);
        find(root, "br_userRegisterSubmit").performClick();
        // The registration answer arrives from a background thread, so the wait idles the main
        // looper until the login is stored.
        waitUntil(() -> UserCookies.getInstance(activity).isLogin());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A registration is followed by SDKActivity, started with the sub-account login flag set.
        assertTrue(next.getBooleanExtra(SDKActivity.KEY_TRUMPET_LOGIN, false));
        return root;
    }

    @Test
    public void accountPhoneAndQuickRegistrationsLogIn() throws Exception {
        assertEquals(101, initSdk());
        register("br_userAccountRegister", root -> {
            type(root, "br_userRegisterAccount", "newuser01");
            type(root, "br_userRegisterPassword", "pass1234");
            type(root, "br_userRegisterPasswordAgain", "pass1234");
        });
        // The server must have received the typed account as userName.
        assertEquals("newuser01", server.lastParams("/v2/register").get("userName"));
        assertEquals("newuser01", UserCookies.getInstance(activity).getAccount());

        String phone = "13800138000";
        register("br_userPhoneRegister", root -> {
            type(root, "br_userRegisterPhone", phone);
            // The code is read back from the server after the send request lands, so the form is
            // filled with the code the server issued.
            find(root, "br_userRegisterSendCode").performClick();
            waitUntil(() -> server.lastPhoneCode(phone) != null);
            type(root, "br_userRegisterCode", server.lastPhoneCode(phone));
            type(root, "br_userRegisterPhonePassword", "pass1234");
        });
        assertEquals(phone, UserCookies.getInstance(activity).getAccount());

        // Quick registration needs no input; the account the server makes starts with qk and
        // appears in the quick-info text.
        View quick = register("br_userQuickRegister", root -> { });
        String account = UserCookies.getInstance(activity).getAccount();
        assertTrue(account.startsWith("qk"));
        assertTrue(((TextView) find(quick, "br_userRegisterQuickInfo")).getText().toString()
                .contains("账号：" + account));
    }
}
