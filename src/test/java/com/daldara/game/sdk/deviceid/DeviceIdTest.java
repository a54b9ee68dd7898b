/*
 * Tests device-id lookup. IDHelper and MdidSdkCore are singletons, so both are reset before each
 * test; otherwise ids found by an earlier test in the same JVM would be served again. The ids
 * gathered during initSDK are compared with Utils and with the init request's parameters.
 * IDHelper's requested flag must clear after a request with no listener times out, and both
 * MdidSdkCore init versions must deliver the pseudo id as OAID.
 */
package com.daldara.game.sdk.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.daldara.game.sdk.SdkTestBase;
import com.daldara.game.sdk.deviceid.bean.IdInfo;
import com.daldara.game.sdk.util.Utils;
import com.weltania.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.weltania.oaid.MdidSdkCore;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceIdTest extends SdkTestBase {

    /** Forgets the ids found by earlier tests in this JVM, so the lookups run again. */
    @Before
    public void freshLookups() throws Exception {
        Field helper = IDHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The field is static, so it is set with a null target; getInstance then builds a fresh
        // helper.
        helper.set(null, null);
        freshMdidSdkCore();
    }

    private static void freshMdidSdkCore() throws Exception {
        // The core is held by a nested enum; the instance field of its first constant is replaced
        // with a new core.
        Class<?> holder = Class.forName(MdidSdkCore.class.getName() + "$Instance");
        Field core = holder.getDeclaredField("instance");
        core.setAccessible(true);
        core.set(holder.getEnumConstants()[0], new MdidSdkCore());
    }

    @Test
    public void initSdkFindsTheIdsAndEveryRequestCarriesThem() throws Exception {
        // Fixes ANDROID_ID so adid can be compared with a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals(101, initSdk());
        Utils utils = Utils.getInstance();
        // The OAID found during init equals DeviceIdentifier's pseudo id.
        assertEquals(DeviceIdentifier.getPseudoID(), utils.getDeviceOAID());
        assertEquals("a1b2c3d4", utils.getDeviceADID());
        assertFalse(utils.getUserAgent().isEmpty());
        // Each id must reach /v2/init under its own parameter name.
        Map<String, String> sent = server.lastParams("/v2/init");
        assertEquals(utils.getDeviceOAID(), sent.get("oaid"));
        assertEquals(utils.getDeviceADID(), sent.get("adid"));
        assertEquals(utils.getUserAgent(), sent.get("ua"));
        assertEquals(utils.getDeviceIMEI(), sent.get("imei"));
        assertEquals(utils.getCurrentMAC(), sent.get("mac"));
    }

    @Test
    public void aRequestWithoutAListenerLeavesTheNextOneFree() {
        IDHelper helper = IDHelper.getInstance().setActivity(activity).setTimeout(200L);
        // A request with no listener and a 200 ms timeout. The requested flag must rise and then
        // drop after the timeout, or the listener request below would never be answered.
        helper.request();
        waitUntil(() -> IDHelper.getIdInfo().isRequested());
        waitUntil(() -> !IDHelper.getIdInfo().isRequested());
        List<IdInfo> answers = new ArrayList<>();
        helper.setListener(answers::add).request();
        waitUntil(() -> !answers.isEmpty());
    }

    @Test
    public void mdidSdk13And25GiveAnOaidThroughTheFallback() throws Exception {
        List<String> oaids = new ArrayList<>();
        assertEquals(1008614, MdidSdkCore.InitSdk13(activity, false,
                (support, ids) -> oaids.add(support && ids.isSupported() ? ids.getOAID() : "-")));
        // A new core between the two inits, so the second one starts from nothing.
        freshMdidSdkCore();
        assertEquals(1008614, MdidSdkCore.InitSdk25(activity, false,
                (support, ids) -> oaids.add(support && ids.isSupported() ? ids.getOAID() : "-")));
        shadowOf(Looper.getMainLooper()).idle();
        // The pseudo id is 32 lowercase hex characters, and both callbacks must have received it
        // rather than the "-" recorded when ids are unsupported.
        String pseudo = DeviceIdentifier.getPseudoID();
        assertTrue(pseudo.matches("[0-9a-f]{32}"));
        assertEquals(List.of(pseudo, pseudo), oaids);
    }
}
