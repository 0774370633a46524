/*
 * Each test checks a patient in through the CheckedIn helper, acts in the waiting room through its
 * views and option menu, and then reads what the test backend stored for that visitor to prove the
 * action reached the server. Document and voice-note uploads store an attachment id in the
 * visitor's extra data, and the bytes are fetched by that id. The voice-note tests advance the
 * main looper's clock to stand for recording time, then measure the seconds of audio in the
 * upload.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.VoiceRecorderDialogFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.room.AddAttachmentFragment;
import org.lanvalio.chaaps.fragments.room.AddReasonFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** P5-P8: the waiting room after a real check-in, and what the patient sends from it. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    @Test
    public void p5WaitingRoomShowsStatusOffersJoinAndLeaves() {
        CheckedIn p = new CheckedIn("Ann Lee");
        // Before the provider starts, the status label is shown and Join Call is hidden.
        assertTrue(p.shown(R.id.providerStatusTv) && !p.shown(R.id.btn_join_call));
        // The provider's app starts the visit: get_token (in session), then join (call joined).
        String token = p.asProvider("/telemeds/get_token.json", "");
        // The token returned by get_token goes in the query string and the visit key in the JSON
        // body, tying the join to p's visit.
        CheckedIn.call("/telemeds/event/join.json?token=" + token, "{\"visit_key\":\"" + p.key + "\",\"vezo_id\":\"ellis-exam-1\"}");
        // The status text and the visible Join Call button must both be true in the same poll.
        p.host.waitFor("status and Join Call", 15000, () -> p.host.texts().contains("In session") && p.shown(R.id.btn_join_call));

        // Checkout goes through the option menu, then a confirmation dialog whose positive button
        // confirms it.
        p.menu(R.id.action_checkout);
        p.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        p.host.waitFor("the dashboard", 15000, () -> p.top() instanceof DashboardFragment);
        // Reads the first visitor on this key, the only one checked in here.
        assertEquals("checked-out", AppHost.servers().backend.visitors(p.key).get(0).get("status").getAsString());
        // Checkout must also clear the stored waitingPrefKey flag, not just change the server
        // status.
        assertFalse(DocToMeApplication.prefs.getBoolPref("waitingPrefKey"));
    }

    @Test
    public void p6ReasonIsSavedAndTicked() {
        CheckedIn p = new CheckedIn("Ben Cole");
        p.click(R.id.ll_checkin_reason);
        p.host.waitFor("the reason screen", 5000, () -> p.top() instanceof AddReasonFragment);
        ((EditText) p.host.current().findViewById(R.id.et_reason)).setText("Sore throat since Monday");
        p.menu(R.id.action_send);
        p.host.waitFor("the ticked reason", 15000, () -> p.top() instanceof WaitingRoomFragment && p.shown(R.id.img_check_reason_tick));
        // Extra data is kept per visitor id and keyed by field, with the sent text under contents.
        assertEquals("Sore throat since Monday", AppHost.servers().backend.extraData(p.visitorId).get("checkin_reason").get("contents").getAsString());
    }

    @Test
    public void p7DocumentIsUploadedSavedAndTicked() {
        CheckedIn p = new CheckedIn("Cara Diaz");
        p.click(R.id.ll_attach_doc);
        p.host.waitFor("the attachment screen", 5000, () -> p.top() instanceof AddAttachmentFragment);
        p.click(R.id.tv_attachments);
        // Item 1 is taken as the choice that opens the document picker, since the
        // ACTION_GET_CONTENT request is answered next.
        shadowOf(p.dialog()).clickOnItem(1);
        // The document provider answers with the picked file's content.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/lab-results.pdf");
        byte[] pdf = "%PDF-1.4 lab results".getBytes(StandardCharsets.UTF_8);
        // The bytes are registered before the picker is answered, so the app's read of the picked
        // URI returns them.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(pdf));
        p.host.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked));
        p.host.waitFor("the uploaded document", 15000, () -> p.host.texts().contains("lab-results.pdf"));
        p.menu(R.id.action_send);
        p.host.waitFor("the ticked document", 15000, () -> p.top() instanceof WaitingRoomFragment && p.shown(R.id.img_doc_attached_tick));
        // Contents holds an attachment id rather than the file, and the stored bytes must match
        // the picked PDF byte for byte.
        String id = AppHost.servers().backend.extraData(p.visitorId).get("attached_document").get("contents").getAsString();
        assertArrayEquals(pdf, AppHost.servers().backend.attachment(id));
    }

    @Test
    public void p8VoiceNoteSentWhileRecordingIsUploadedAndTicked() throws Exception {
        CheckedIn p = recorder("Dan Fox");
        // Recording starts and runs for 2 s, and Send is then pressed without stopping, so the
        // upload has to finish the recording still in progress.
        p.click(R.id.recordStartStopBtn);
        record(2000);
        p.menu(R.id.action_send);
        // With a 0.25 s tolerance, any length from 1.75 to 2.25 s passes.
        assertEquals(2.0, sentSeconds(p), 0.25);
    }

    @Test
    public void p8PausedAndResumedVoiceNoteHoldsBothSegments() throws Exception {
        CheckedIn p = recorder("Eli Ford");
        p.click(R.id.recordStartStopBtn);
        record(3000);
        // The same button pauses and then resumes with no clock step in between, so no time passes
        // while paused.
        p.click(R.id.recordPauseBtn);
        p.click(R.id.recordPauseBtn);
        record(1000);
        // Stopping ends the recording, and the wait below polls until the player row is shown with
        // its play button enabled.
        p.click(R.id.recordStartStopBtn);
        p.host.waitFor("the merged note", 10000, () -> p.shown(R.id.ll_player) && p.host.current().findViewById(R.id.recordedPlayBtn).isEnabled());
        p.click(R.id.play);
        assertTrue(p.shown(R.id.pause) && p.shown(R.id.playerVisualizer));
        p.click(R.id.pause);
        p.menu(R.id.action_send);
        // 3 s before the pause plus 1 s after gives 4 s.
        assertEquals(4.0, sentSeconds(p), 0.25);
    }

    /** Checks in from the visit link and opens the voice recorder from the waiting room. */
    private static CheckedIn recorder(String name) {
        CheckedIn p = new CheckedIn(name, true);
        p.click(R.id.ll_record_audio);
        p.host.waitFor("the voice recorder", 5000, () -> p.top() instanceof VoiceRecorderDialogFragment);
        return p;
    }

    /** The user records for this long: the device's clock moves on. */
    private static void record(long ms) {
        // idleFor moves the main looper's clock on by ms and runs every task due in that span, so
        // the recorder's timers see the time pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits for the ticked voice note and returns the seconds of audio it holds. The converter
     * stand-in carries the recording's bytes as the WAV's samples (after the 44-byte header, an odd
     * last byte left out): the MP4 is read from them, padded by a byte.
     */
    private static double sentSeconds(CheckedIn p) throws Exception {
        // The voice tick is the sign that the upload is done; only then is the extra data read.
        p.host.waitFor("the ticked voice note", 15000, () -> p.top() instanceof WaitingRoomFragment && p.shown(R.id.img_voice_record_tick));
        String id = AppHost.servers().backend.extraData(p.visitorId).get("recorded_voice").get("contents").getAsString();
        byte[] note = AppHost.servers().backend.attachment(id);
        // The upload must be a WAV, which begins with the four ASCII bytes RIFF.
        assertEquals("RIFF", new String(note, 0, 4, StandardCharsets.US_ASCII));
        // The copy skips the 44-byte header and runs one byte past the end, which copyOfRange
        // fills with zero. For a 1001-byte MP4 the WAV is 44 + 1000 = 1044 bytes, and the copy
        // from 44 to 1045 yields 1001 bytes.
        Track track = MovieCreator.build(new MemoryDataSourceImpl(Arrays.copyOfRange(note, 44, note.length + 1))).getTracks().get(0);
        // Duration is counted in timescale units; 88200 units at a timescale of 44100 gives 2.0 s.
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }
}
