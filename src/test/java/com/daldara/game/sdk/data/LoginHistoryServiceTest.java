/*
 * Checks LoginHistoryService's store of past logins. Saving an account again replaces its row
 * instead of adding one, rows come back newest first, and updatePwd changes a stored password by
 * account. A second test checks where the database file is written when shared storage is mounted
 * and readable.
 */
package com.daldara.game.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.daldara.game.sdk.data.bean.LoginHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryServiceTest {

    @Test
    public void keepsOneRowPerAccountNewestFirst() throws Exception {
        LoginHistoryService service = new LoginHistoryService(RuntimeEnvironment.getApplication());
        service.saveLoginHistory("1", "first01", "p1");
        // The sleeps give each save its own time, so the newest-first order is fixed.
        Thread.sleep(5);
        service.saveLoginHistory("2", "second02", "p2");
        Thread.sleep(5);
        // Saving account 1 again moves it ahead of account 2 and replaces p1 with p3, still in one
        // row.
        service.saveLoginHistory("1", "first01", "p3");
        // updatePwd matches by account name and leaves the order as it was.
        service.updatePwd("second02", "p4");
        List<LoginHistory> all = service.getAll();
        assertEquals(2, all.size());
        assertEquals("first01", all.get(0).getAccount());
        assertEquals("p3", all.get(0).getPassword());
        assertEquals("p4", all.get(1).getPassword());
    }

    @Test
    public void passwordsStayInTheAppsOwnFilesWhenSharedStorageIsReadable() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new LoginHistoryService(app).saveLoginHistory("1", "first01", "p1");
        // The database sits under the app's private files dir even though shared storage is
        // readable.
        assertTrue(new File(app.getFilesDir(), "DaldaRaSdk/db/yu_zjcc_sdk.db").exists());
    }
}
