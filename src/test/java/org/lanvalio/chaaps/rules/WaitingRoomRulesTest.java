package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.room.AddAttachmentFragment;
import org.lanvalio.chaaps.fragments.room.AddReasonFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.jobs.CheckedIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** The rules the waiting room's jobs rest on: ping status handling and what the items refuse. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomRulesTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    /** Each ping resets Join Call to the visit's status; a completed visit checks out by itself. */
    @Test
    public void pingStatusDrivesJoinCallAndCheckout() {
        CheckedIn p = new CheckedIn("Eve Gray");
        String token = p.asProvider("/telemeds/get_token.json", "");
        String visit = "{\"visit_key\":\"" + p.key + "\",\"vezo_id\":\"ellis-exam-1\",\"update_status\":\"1\"}";
        CheckedIn.call("/telemeds/event/join.json?token=" + token, visit);
        p.host.waitFor("Join Call (in-progress)", 15000, () -> p.shown(R.id.btn_join_call));
        // The host leaves and puts the visit on hold: the next ping hides Join Call again.
        CheckedIn.call("/telemeds/event/leave.json?token=" + token, visit);
        p.host.waitFor("no Join Call (on-hold)", 15000, () -> !p.shown(R.id.btn_join_call)
                && p.host.texts().contains(p.host.current().getString(R.string.provider_wait_msg)));
        AppHost.servers().backend.finishVisit(p.key);
        p.host.waitFor("the dashboard (completed)", 15000, () -> p.top() instanceof DashboardFragment);
        assertEquals("checked-out", AppHost.servers().backend.visitors(p.key).get(0).get("status").getAsString());
        assertFalse(DocToMeApplication.prefs.getBoolPref("waitingPrefKey"));
    }

    /** A document over 50 MB is not uploaded; an empty reason is refused; a reason stops at 500 characters. */
    @Test
    public void itemsRefuseWhatCannotBeSent() throws Exception {
        CheckedIn p = new CheckedIn("Finn Hale");
        p.click(R.id.ll_attach_doc);
        p.host.waitFor("the attachment screen", 5000, () -> p.top() instanceof AddAttachmentFragment);
        p.click(R.id.tv_attachments);
        shadowOf(p.dialog()).clickOnItem(1);
        File big = new File(p.host.current().getCacheDir(), "scan.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength((50 * 1024 + 1) * 1024L);
        }
        p.host.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        p.host.run(500);
        assertEquals("File size should not be more than 50 MB", ShadowToast.getTextOfLatestToast());
        assertFalse(p.host.texts().contains("scan.pdf"));
        p.host.current().onBackPressed();
        p.host.waitFor("the waiting room", 5000, () -> p.top() instanceof WaitingRoomFragment);
        assertFalse(p.shown(R.id.img_doc_attached_tick));

        p.click(R.id.ll_checkin_reason);
        p.host.waitFor("the reason screen", 5000, () -> p.top() instanceof AddReasonFragment);
        p.menu(R.id.action_send);
        assertEquals("Reason cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(p.top() instanceof AddReasonFragment);
        EditText reason = p.host.current().findViewById(R.id.et_reason);
        reason.setText("a".repeat(600));
        assertEquals(500, reason.length());
        assertTrue(p.host.texts().contains("0 characters left"));
        p.menu(R.id.action_send);
        p.host.waitFor("the ticked reason", 15000, () -> p.top() instanceof WaitingRoomFragment && p.shown(R.id.img_check_reason_tick));
        assertEquals(500, AppHost.servers().backend.extraData(p.visitorId).get("checkin_reason").get("contents").getAsString().length());
    }
}
