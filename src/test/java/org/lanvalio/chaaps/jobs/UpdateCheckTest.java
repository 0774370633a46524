package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * V14: at start the app loads the store page (the store stand-in, to which build/hosts leads the
 * store's name) and compares its version with the installed one (1.0).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    /** Another version on the store: "New Update"; Update Now asks the system for the store's app page. */
    @Test
    public void otherVersionOffersUpdate() {
        AppHost host = new AppHost();
        AppHost.servers().store.version = "1.1";
        host.launch(null);
        host.waitFor("the update dialog", 15000, () -> host.dialogTexts().contains("New Update"));
        assertTrue(host.dialogTexts().containsAll(List.of("Later", "Update Now")));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.doctome.telemed", store.getDataString());
    }

    /** The installed version on the store: no dialog. */
    @Test
    public void sameVersionOffersNothing() {
        AppHost host = new AppHost();
        AppHost.servers().store.version = "1.0";
        host.launch(null);
        host.waitFor("the versions compared", 15000, () -> host.current() instanceof MainActivity
                && ShadowLog.getLogsForTag("Telemed").stream().anyMatch(l -> l.msg.equals("app version are same")));
        host.run(500);
        assertTrue(host.texts().contains("Continue"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
