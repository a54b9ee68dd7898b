package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginDataContainer;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.UserCookies;
import com.daldara.game.server.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game activity, the SDK server stand-in and helpers that drive the SDK as a game and a player do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServerStub server;
    protected Activity activity;

    /** Records every callback a listener gets. */
    public static class Recorder implements SDKCallBackListener {
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> msgs = new ArrayList<>();

        @Override
        public void callBack(int code, String msg) {
            codes.add(code);
            msgs.add(msg);
        }

        public int last() {
            // An empty list gives 0, so polling last() is safe before the first callback; lastMsg
            // has no such guard and throws IndexOutOfBoundsException.
            return codes.isEmpty() ? 0 : codes.get(codes.size() - 1);
        }

        public String lastMsg() {
            return msgs.get(msgs.size() - 1);
        }
    }

    @Before
    public void startServerAndGame() {
        server = SdkServerStub.start();
        // BASE_URL is static and must point at this test's server before any SDK call, or requests
        // go elsewhere.
        SdkUrl.BASE_URL = server.baseUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // find and type resolve ids by name through UtilResources, which needs a context first.
        UtilResources.initResourcesContext(activity);
        // The SDK singletons outlive a test in the same JVM; these resets keep one test's login
        // and init state out of the next.
        UserCookies.getInstance(activity).clearUserInfo();
        LoginDataContainer.getInstance().setTrumpetToken(null);
        LoginDataContainer.getInstance().setFloatingItemList(null);
        InitDataContainer.getInstance().setInitSuc(false);
        // Without this reset, latestDialog could return a dialog left over from an earlier test.
        ShadowDialog.reset();
    }

    @After
    public void stopServerAndGame() {
        // The SDK is torn down while the server still answers, and only then is the server
        // stopped.
        SdkManager.defaultSDK().onDestroy(activity);
        server.stop();
    }

    /** Runs the main looper until the condition holds (background HTTP answers land there). */
    public static void waitUntil(BooleanSupplier condition) {
        // Waits give up after 15 s and poll every 10 ms in between.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes first, so a condition is only checked after the posted work has run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends View> T find(View root, String idName) {
        T view = root.findViewById(UtilResources.getId(idName));
        // The message names the missing id, so a renamed layout id fails with a readable message.
        assertNotNull(idName, view);
        return view;
    }

    public static <T extends View> T find(Dialog dialog, String idName) {
        return find(dialog.getWindow().getDecorView(), idName);
    }

    public static void type(View root, String idName, String text) {
        ((TextView) find(root, idName)).setText(text);
    }

    protected DaldaRaSdkSetting setting() {
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid("1001");
        setting.setAppkey("key1001");
        return setting;
    }

    /** initSDK as a game calls it; returns the init result code. */
    protected int initSdk() throws Exception {
        Recorder init = new Recorder();
        SdkManager.defaultSDK().initSDK(activity, setting(), init);
        // Waits for the first init callback; callers compare the result with 101 or 103.
        waitUntil(() -> !init.codes.isEmpty());
        return init.last();
    }

    /** The dialog showing now, with its content view. */
    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Types an account and password into the login dialog and submits it. */
    protected void submitLogin(String account, String password) {
        View root = latestDialog().getWindow().getDecorView();
        type(root, "br_userLoginAccount", account);
        type(root, "br_userAccountPassword", password);
        find(root, "br_userAccountSubmit").performClick();
    }

    /** Waits for the game activity to start SDKActivity and creates it. */
    protected Activity nextSdkActivity(Activity from) {
        // peek does not consume the intent, so it can be polled; get then consumes it, and the
        // next call waits for a new start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not create started activities, so SDKActivity is built from the intent
        // to run its onCreate with the game's extras.
        return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
    }

    /**
     * The whole login a player does: account and password, then a new sub-account entered.
     * Returns the game's login listener after its 210.
     */
    protected Recorder loginWithSubAccount() throws Exception {
        assertEquals(101, initSdk());
        Recorder login = new Recorder();
        SdkManager.defaultSDK().login(activity, login);
        loginInOpenDialog();
        waitUntil(() -> login.last() == 210);
        return login;
    }

    /**
     * Drives the login dialog already showing: account player01 logs in, then a new sub-account
     * is made and entered (the SDK reports 210 to the login listener soon after).
     */
    protected void loginInOpenDialog() {
        // The account must exist on the server before the dialog submits it.
        server.addAccount("player01", "secret88");
        submitLogin("player01", "secret88");
        nextSdkActivity(activity);
        Dialog trumpet = latestDialog();
        // Adding waits for the list answer, shown as the empty-list text, so the add does not run
        // before the list has loaded.
        waitUntil(() -> find(trumpet, "br_trumpetLoginLoading").getVisibility() == View.VISIBLE
                && ((TextView) find(trumpet, "br_trumpetLoginLoading")).getText().toString().contains("没有"));
        find(trumpet, "br_trumpetLoginAdd").performClick();
        type(trumpet.getWindow().getDecorView(), "br_trumpetLoginInput", "小号1");
        find(trumpet, "br_trumpetLoginRegister").performClick();
        android.widget.ListView list = find(trumpet, "br_trumpetLoginAccounts");
        // The new sub-account must be the list's single row before its login button is clicked.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        find(row, "br_itemTrumpetLogin").performClick();
    }
}
