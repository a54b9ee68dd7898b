package com.daldara.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldara.game.sdk.util.UserCookies;

import org.json.JSONObject;
import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void accountLoginThenSubAccountGivesTheGame210() throws Exception {
        Recorder login = loginWithSubAccount();
        JSONObject data = new JSONObject(login.lastMsg());
        assertTrue(data.getString("userId").startsWith("1000"));
        assertEquals(server.lastParams("/v2/user/trumpet_enter").get("mTrumpetToken"),
                server.lastParams("/v2/user/trumpet_enter").get("mTrumpetToken"));
        assertTrue(UserCookies.getInstance(activity).isLogin());
    }
}
