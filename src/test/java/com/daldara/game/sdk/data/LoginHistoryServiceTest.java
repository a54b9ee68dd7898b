package com.daldara.game.sdk.data;

import static org.junit.Assert.assertEquals;

import com.daldara.game.sdk.data.bean.LoginHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryServiceTest {

    @Test
    public void keepsOneRowPerAccountNewestFirst() throws Exception {
        LoginHistoryService service = new LoginHistoryService(RuntimeEnvironment.getApplication());
        service.saveLoginHistory("1", "first01", "p1");
        Thread.sleep(5);
        service.saveLoginHistory("2", "second02", "p2");
        Thread.sleep(5);
        service.saveLoginHistory("1", "first01", "p3");
        service.updatePwd("second02", "p4");
        List<LoginHistory> all = service.getAll();
        assertEquals(2, all.size());
        assertEquals("first01", all.get(0).getAccount());
        assertEquals("p3", all.get(0).getPassword());
        assertEquals("p4", all.get(1).getPassword());
    }
}
