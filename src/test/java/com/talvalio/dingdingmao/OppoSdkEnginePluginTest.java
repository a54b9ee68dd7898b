/*
 * Tests the engine plugin that wraps the SDK for a host. The channel config supplies appid and
 * appkey, and results go to ChannelSdkManager and ChannelListenerContainer as integer codes that
 * the tests read back. Before each test the config is set and both singletons are reset, so a code
 * left by an earlier test cannot pass a check. The login helper runs init, the delayed login
 * dialog and a sub-account entry; role upload, pay and real-name tests build on it. The last test
 * checks that the plugin activity forwards each lifecycle call in order.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.SdkTestBase;
import com.daldara.game.sdk.data.InitDataContainer;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class OppoSdkEnginePluginTest extends SdkTestBase {
    private final OppoSdkEnginePlugin plugin = new OppoSdkEnginePlugin();

    @Before
    public void hostConfig() throws Exception {
        Configurationer.setChannelConfig("{\"appid\":\"2002\",\"appkey\":\"k2002\"}");
        ChannelSdkManager.getInstance().reset();
        ChannelListenerContainer.getInstance().reset();
    }

    private void initActivity() {
        plugin.initActivity(activity);
        // Init runs in the background; waiting for InitDataContainer keeps login from starting
        // before init succeeds.
        waitUntil(() -> InitDataContainer.getInstance().isInitSuc());
    }

    /** login, 2 s later the login dialog: the player logs in and enters a sub-account. */
    private void login() {
        initActivity();
        plugin.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // plugin.login shows no dialog right away; advancing the looper clock by 2 s lets the
        // delayed dialog appear.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        loginInOpenDialog();
        // Code 1 in ChannelSdkManager marks the finished login.
        waitUntil(() -> ChannelSdkManager.getInstance().getCode() == 1);
    }

    @Test
    public void initActivityInitsTheSdkFromTheChannelConfig() {
        initActivity();
        // The appid from the channel config is what init sends, and the appkey ends up in the SDK
        // setting.
        assertEquals("2002", server.lastParams("/v2/init").get("appid"));
        assertEquals("k2002", SdkManager.defaultSDK().getBoRanSdkSetting().getAppkey());
    }

    @Test
    public void loginReports1WithLoginDataThenLogoutReports7() throws Exception {
        assertFalse(plugin.isLogined());
        login();
        assertTrue(plugin.isLogined());
        JSONObject data = plugin.getLoginData();
        // The token is 32 lowercase hex characters, and the uid starts with 1000.
        assertTrue(data.getString("token").matches("[0-9a-f]{32}"));
        assertTrue(data.getString("uid").startsWith("1000"));
        plugin.logout();
        // Logout is reported through ChannelListenerContainer as 7, not through ChannelSdkManager.
        assertEquals(7, ChannelListenerContainer.getInstance().getCode());
        assertFalse(plugin.isLogined());
    }

    @Test
    public void loginFailureReports2() {
        // The server fails init, so waiting on isInitSuc would time out; the test waits for the
        // request instead, and login then reports 2.
        server.initOk = false;
        plugin.initActivity(activity);
        waitUntil(() -> server.lastParams("/v2/init") != null);
        plugin.login(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, ChannelSdkManager.getInstance().getCode());
    }

    @Test
    public void cancelledLoginReports2() {
        initActivity();
        plugin.login(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Cancelling the login dialog reports the same 2 as a failed login.
        latestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ChannelSdkManager.getInstance().getCode());
    }

    @Test
    public void uploadRoleReportsCreateUpgradeStartAs3_4_2() {
        login();
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "剑客");
        role.put("level", "9");
        role.put("server_id", "s1");
        role.put("server_name", "一区");
        // Each role type maps to an uploadType: create 3, upgrade 4, start 2.
        String[][] cases = {{"create", "3"}, {"upgrade", "4"}, {"start", "2"}};
        for (String[] c : cases) {
            role.put("type", c[0]);
            plugin.uploadRole(role);
            // lastRole still holds the previous case's upload until the new one lands, so the wait
            // matches this case's uploadType.
            waitUntil(() -> server.lastRole() != null && c[1].equals(server.lastRole().get("uploadType")));
            assertEquals("r1", server.lastRole().get("roleId"));
            assertEquals("9", server.lastRole().get("roleLevel"));
        }
    }

    @Test
    public void payHandsTheOrderToSdkManagerPay() throws Exception {
        login();
        plugin.pay(new JSONObject("{\"role_id\":\"r1\",\"role_name\":\"剑客\",\"product_id\":\"p6\","
                + "\"product_name\":\"60钻\",\"amount\":\"6.00\",\"server_id\":\"s1\",\"server_name\":\"一区\","
                + "\"extend\":\"cb\",\"order\":\"o1\"}"));
        // The amount string 6.00 becomes money 6.0f, and product_id and extend map to productId
        // and extInfo.
        assertEquals(6.0f, SdkManager.payData.getMoney(), 0);
        assertEquals("p6", SdkManager.payData.getProductId());
        assertEquals("cb", SdkManager.payData.getExtInfo());
        // The built pay URL reaches SDKActivity as the KEY_PAY_URL extra.
        String url = nextSdkActivity(activity).getIntent().getStringExtra("KEY_PAY_URL");
        assertTrue(url, url.contains("productId=p6") && url.contains("roleId=r1"));
    }

    @Test
    public void verifyRealNameRunsCheckAge() {
        login();
        // For a new sub-account the check shows the not-verified toast, and the real-name request
        // carries the login token.
        plugin.verifyRealName(null);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("未实名认证"));
        assertNotNull(server.lastParams("/v2/user/real_name_info").get("token"));
    }

    @Test
    public void pluginActivityForwardsEachLifecycleCall() {
        OppoPluginActivity host = new OppoPluginActivity(activity);
        // Drops earlier logs so only the calls below are counted.
        ShadowLog.clear();
        host.onCreate();
        host.onStart();
        host.onRestart();
        host.onResume();
        host.onPause();
        host.onStop();
        host.onNewIntent(null);
        host.onActivityResult(1, 2, null);
        // Captured before onDestroy, after which defaultSDK returns a different instance.
        SdkManager sdk = SdkManager.defaultSDK();
        host.onDestroy();
        StringBuilder calls = new StringBuilder();
        // Each forwarded call logs under this tag with a Lifecycle: prefix, which is stripped so
        // the names can be compared in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoRanBaseGame")) {
            calls.append(item.msg.replace("Lifecycle:", "")).append(' ');
        }
        assertEquals("onCreate onStart onRestart onResume onPause onStop onNewIntent onActivityResult onDestroy ",
                calls.toString());
        assertNotSame(sdk, SdkManager.defaultSDK());
    }
}
