/*
 * Drives a channel plug-in through a host's whole sequence on a Robolectric main looper, against a
 * local SDK server. It points SdkUrl.BASE_URL at that server, sets the channel config, builds the
 * plug-in by reflection and wraps a plain Activity in a plug-in activity. It then calls init,
 * login, uploadRole, pay, verifyRealName and logout in that order, and winds the lifecycle down.
 * Network answers come back as posts to the main looper, so after each call settle() idles the
 * looper until a deadline or a condition is met. Results are read from the plug-in, the server's
 * recorded params, Robolectric shadows and the two singleton code/message holders, and are printed
 * with a [host] prefix.
 */
package com.talvalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.server.SdkServerStub;
import com.talvalio.dingdingmao.OppoPluginActivity;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.IPluginActivity;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The channel plug-in host's part, run under Robolectric with the SDK server stand-in:
 * config, plug-in creation, the plug-in calls and the lifecycle, printing what each gives back.
 * Not a test: it asserts nothing. Start it with {@code mvn -B -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHostExample {

    @Test
    public void hostStory() throws Exception {
        SdkServerStub server = SdkServerStub.start();
        // BASE_URL is a static field, so it has to point at the local server before any plug-in
        // call that reaches the network.
        SdkUrl.BASE_URL = server.baseUrl();
        print("SDK server stand-in at " + server.baseUrl());

        // The config is set before the plug-in is created or initialised, so anything they read
        // from Configurationer sees appid 1001.
        Configurationer.setChannelConfig("{\"appid\":\"1001\",\"appkey\":\"key1001\"}");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The class is loaded by name and cast to PluginProtocol, so the host is compiled only
        // against the protocol; if the class is absent, ClassNotFoundException propagates out of
        // hostStory.
        PluginProtocol plugin = (PluginProtocol) Class.forName("com.talvalio.dingdingmao.OppoSdkEnginePlugin")
                .getDeclaredConstructor().newInstance();
        IPluginActivity pluginActivity = new OppoPluginActivity(game);
        // The lifecycle is brought up to resumed before any plug-in call is made.
        pluginActivity.onCreate();
        pluginActivity.onStart();
        pluginActivity.onResume();

        plugin.initApplication(game.getApplication());
        print("initApplication: done");
        plugin.initActivity(game);
        // Waits up to 5000 ms and stops early once init reports success; on timeout it carries on
        // and prints false rather than failing.
        settle(5000, () -> InitDataContainer.getInstance().isInitSuc());
        print("initActivity: SDK initialised = " + InitDataContainer.getInstance().isInitSuc()
                + "; init request = " + server.lastParams("/v2/init"));

        plugin.login(game);
        // idleFor moves the looper clock ahead 2 s, so posts delayed by up to 2 s also run;
        // settle's idle() only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(500);
        // This can be null when login showed no dialog, which is why the print checks for null
        // first.
        Dialog dialog = ShadowDialog.getLatestDialog();
        print("login: dialog showing = " + (dialog != null && dialog.isShowing())
                + "; isLogined = " + plugin.isLogined() + "; getLoginData = " + plugin.getLoginData()
                + "; getLoginExt = " + plugin.getLoginExt());
        results();

        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "Hero");
        role.put("level", "1");
        role.put("server_id", "s1");
        role.put("server_name", "Server 1");
        role.put("type", "create");
        plugin.uploadRole(role);
        settle(500);
        // The null check on the next line covers the case where no role request reached the
        // server.
        Map<String, String> sent = server.lastParams("/v2/role");
        print("uploadRole(create): uploadType sent = " + (sent == null ? null : sent.get("uploadType"))
                + "; role stored by the server = " + server.lastRole() + " (it needs a logged-in player)");

        plugin.pay(new JSONObject().put("role_id", "r1").put("role_name", "Hero").put("product_id", "p6")
                .put("product_name", "60 gems").put("amount", "6.00").put("server_id", "s1")
                .put("server_name", "Server 1").put("extend", "cb").put("order", "o1"));
        settle(500);
        // peekNextStartedActivity gives null when the plug-in started no activity, so null here
        // means no pay page was opened.
        print("pay: pay page started = " + shadowOf(game).peekNextStartedActivity() + " (needs a logged-in player)"
                + "; getPayExt = " + plugin.getPayExt());

        // The callback overrides nothing, so the outcome is read only from the latest toast.
        plugin.verifyRealName(new RealNameCallBack() {
        });
        settle(500);
        print("verifyRealName: toast = " + ShadowToast.getTextOfLatestToast());

        plugin.logout();
        settle(200);
        print("logout: isLogined = " + plugin.isLogined());
        // Printed again after logout so it can be compared with the values printed after login.
        results();

        pluginActivity.onPause();
        pluginActivity.onStop();
        pluginActivity.onDestroy();
        print("lifecycle forwarded: onCreate onStart onResume onPause onStop onDestroy");
        server.stop();
    }

    /**
     * Prints the code and message of both singletons on one line.
     */
    private static void results() {
        print("  ChannelSdkManager: " + ChannelSdkManager.getInstance().getCode() + " "
                + ChannelSdkManager.getInstance().getMsg()
                + "; ChannelListenerContainer: " + ChannelListenerContainer.getInstance().getCode() + " "
                + ChannelListenerContainer.getInstance().getMsg());
    }

    /** Runs the main looper for a while, so the server's answers land. */
    private static void settle(long millis) throws InterruptedException {
        // Because the condition is never true, this always waits the full time.
        settle(millis, () -> false);
    }

    /**
     * The condition is checked before each round, so a condition that is already true returns at
     * once without idling. Each round runs the main-looper tasks that are due, then sleeps 20 ms
     * so background threads can post their answers. For example, millis 500 with done staying
     * false gives about 25 rounds.
     */
    private static void settle(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
