/*
 * Tests three Utils helpers: age and sex read from an 18-digit id card number, the
 * connected-network check, and the one progress dialog that showProgress keeps.
 */
package com.daldara.game.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.widget.WaitingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Puts the given date as digits 7 to 14 between a fixed prefix and suffix; Calendar months
     * start at 0, hence the +1.
     */
    private static String idCardBornOn(Calendar day) {
        return String.format("110101%04d%02d%02d1234", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void ageCountsFullYearsOnly() {
        Calendar birthday = Calendar.getInstance();
        // A birthday exactly 20 years ago today gives 20. Moving it one day later puts the 20th
        // birthday tomorrow, so the result drops to 19: only full years count.
        birthday.add(Calendar.YEAR, -20);
        assertEquals("20", Utils.getBirAgeSex(idCardBornOn(birthday)).get("age"));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("19", Utils.getBirAgeSex(idCardBornOn(birthday)).get("age"));
        // With the fixed suffix, the sex code comes back as M.
        assertEquals("M", Utils.getBirAgeSex(idCardBornOn(birthday)).get("sexCode"));
    }

    @Test
    public void unconnectedNetworkIsNotConnected() {
        Context context = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric starts with a connected active network. A network that is present but in the
        // DISCONNECTED state must still count as unconnected.
        assertTrue(Utils.getInstance().hasConnectedNetwork(context));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Utils.getInstance().hasConnectedNetwork(context));
    }

    @Test
    public void showProgressTwiceLeavesNoDialogAfterDismiss() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UtilResources.initResourcesContext(activity);
        Utils.getInstance().showProgress(activity, "1");
        WaitingDialog first = (WaitingDialog) ShadowDialog.getLatestDialog();
        // A second showProgress dismisses the first dialog, so a single dissmissProgress closes
        // the only one left.
        Utils.getInstance().showProgress(activity, "2");
        WaitingDialog second = (WaitingDialog) ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        Utils.getInstance().dissmissProgress();
        assertFalse(second.isShowing());
    }
}
