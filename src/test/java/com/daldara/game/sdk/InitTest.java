/*
 * Checks what initSDK reports in each case. It gives 101 and stored init data when the test server
 * accepts init, and 103 when the server refuses, when the base URL points at a closed port, when
 * the activity is null, and when it is called off the main thread.
 */
package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.util.SdkUrl;

import org.junit.Test;

import java.net.ServerSocket;

public class InitTest extends SdkTestBase {

    @Test
    public void initGives101WithServerUpElse103() throws Exception {
        assertEquals(101, initSdk());
        assertTrue(InitDataContainer.getInstance().isInitSuc());
        assertEquals(server.baseUrl() + "/page/forgot_pwd", InitDataContainer.getInstance().getForgotPwdUrl());

        server.initOk = false;
        assertEquals(103, initSdk());
        assertFalse(InitDataContainer.getInstance().isInitSuc());

        // Binding port 0 picks a free local port, and closing the socket leaves nothing listening
        // there, so connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            SdkUrl.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort();
        }
        assertEquals(103, initSdk());

        Recorder noActivity = new Recorder();
        SdkManager.defaultSDK().initSDK(null, setting(), noActivity);
        assertEquals(103, noActivity.last());

        Recorder offMain = new Recorder();
        // The call from a worker thread must not throw; join makes sure the code has been recorded
        // before it is read.
        Thread thread = new Thread(() -> {
            try {
                SdkManager.defaultSDK().initSDK(activity, setting(), offMain);
            } catch (SDKCallbackListenerNullException e) {
                throw new AssertionError(e);
            }
        });
        thread.start();
        thread.join();
        assertEquals(103, offMain.last());
    }
}
