package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.VoiceRecorderDialogFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.AddAttachmentFragment;
import org.lanvalio.chaaps.fragments.room.AddReasonFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** P5-P8: the waiting room after a real check-in, and what the patient sends from it. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {

    private final AppHost host = new AppHost();
    private String key;
    private int visitorId;

    /**
     * Checks in to a new session over HTTP as CheckInRoomFragment's call does, stores what a
     * check-in stores, sets the waiting pref, and launches: MainActivity opens the waiting room.
     */
    private void checkInAndLaunch(String name) {
        key = AppHost.scheduleSession("Waiting room " + name);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JsonObject data = call("/telemeds/event/checkin.json?", "{\"visit_key\":\"" + key + "\",\"vezo_id\":\"ellis-exam-1\",\"user_name\":\""
                + name + "\",\"platform\":\"android\",\"device_info\":{\"push_token\":\"" + token + "\"}}").getAsJsonObject("data");
        visitorId = data.get("id").getAsInt();
        OpenVidManager m = OpenVidManager.getInstance();
        m.setVisitorID(data.get("id").getAsString());
        m.setVisitorUUID(data.get("uuid").getAsString());
        m.setSessionId(data.get("session_id").getAsString());
        m.setPatUsername(name);
        m.setVezoId("ellis-exam-1");
        m.setVisitKey(key);
        DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", true);
        // A new process holds no Pusher subscription from an earlier test.
        PusherUtil.unSubscribePusher();
        host.launch(null);
        host.waitFor("the waiting room", 15000, () -> top() instanceof WaitingRoomFragment
                && host.texts().contains("Welcome " + name.split(" ")[0] + "!")
                && ShadowLog.getLogsForTag("Telemed").stream().anyMatch(l -> l.msg.contains("onSubscriptionSucceeded") && l.msg.contains(key)));
    }

    /** POSTs JSON to the stand-in backend and returns the response envelope's "response". */
    static JsonObject call(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.servers().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", path.contains("login") ? "application/x-www-form-urlencoded" : "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("response");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Fragment top() {
        return host.current() instanceof FragmentActivity
                ? ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    private boolean shown(int id) {
        View v = host.current().findViewById(id);
        return v != null && v.isShown();
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void p5WaitingRoomShowsStatusOffersJoinAndLeaves() {
        checkInAndLaunch("Ann Lee");
        assertTrue(shown(R.id.providerStatusTv) && !shown(R.id.btn_join_call));
        // The provider's app starts the visit: login, get_token (in session), join (call joined).
        String token = call("/users/login.json?", "username=dr.ellis&password=Telemed%232024").getAsJsonObject("data").getAsJsonObject("User").get("token").getAsString();
        String visit = "{\"visit_key\":\"" + key + "\",\"vezo_id\":\"ellis-exam-1\",\"mid\":\"" + key + "\"}";
        call("/telemeds/get_token.json?token=" + token, visit);
        call("/telemeds/event/join.json?token=" + token, visit);
        host.waitFor("status and Join Call", 15000, () -> host.texts().contains("In session") && shown(R.id.btn_join_call));

        shadowOf(host.current()).clickMenuItem(R.id.action_checkout);
        host.waitFor("the leave dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        host.waitFor("the dashboard", 15000, () -> top() instanceof DashboardFragment);
        assertEquals("checked-out", AppHost.servers().backend.visitors(key).get(0).get("status").getAsString());
        assertFalse(DocToMeApplication.prefs.getBoolPref("waitingPrefKey"));
    }

    @Test
    public void p6ReasonIsSavedAndTicked() {
        checkInAndLaunch("Ben Cole");
        host.current().findViewById(R.id.ll_checkin_reason).performClick();
        host.waitFor("the reason screen", 5000, () -> top() instanceof AddReasonFragment);
        ((EditText) host.current().findViewById(R.id.et_reason)).setText("Sore throat since Monday");
        shadowOf(host.current()).clickMenuItem(R.id.action_send);
        host.waitFor("the ticked reason", 15000, () -> top() instanceof WaitingRoomFragment && shown(R.id.img_check_reason_tick));
        assertEquals("Sore throat since Monday", AppHost.servers().backend.extraData(visitorId).get("checkin_reason").get("contents").getAsString());
    }

    @Test
    public void p7DocumentIsUploadedSavedAndTicked() throws Exception {
        checkInAndLaunch("Cara Diaz");
        host.current().findViewById(R.id.ll_attach_doc).performClick();
        host.waitFor("the attachment screen", 5000, () -> top() instanceof AddAttachmentFragment);
        host.current().findViewById(R.id.tv_attachments).performClick();
        host.waitFor("the source dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The document provider answers with the picked file's content.
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/lab-results.pdf");
        byte[] pdf = "%PDF-1.4 lab results".getBytes(StandardCharsets.UTF_8);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(pdf));
        host.answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(picked));
        host.waitFor("the uploaded document", 15000, () -> host.texts().contains("lab-results.pdf"));
        shadowOf(host.current()).clickMenuItem(R.id.action_send);
        host.waitFor("the ticked document", 15000, () -> top() instanceof WaitingRoomFragment && shown(R.id.img_doc_attached_tick));
        String id = AppHost.servers().backend.extraData(visitorId).get("attached_document").get("contents").getAsString();
        assertArrayEquals(pdf, AppHost.servers().backend.attachment(id));
    }

    @Test
    public void p8VoiceNoteIsRecordedConvertedUploadedAndTicked() {
        checkInAndLaunch("Dan Fox");
        host.current().findViewById(R.id.ll_record_audio).performClick();
        host.waitFor("the voice recorder", 5000, () -> top() instanceof VoiceRecorderDialogFragment);
        click(R.id.recordStartStopBtn);
        assertTrue(shown(R.id.recordPauseBtn));
        click(R.id.recordPauseBtn);
        click(R.id.recordPauseBtn);
        click(R.id.recordStartStopBtn);
        assertTrue(shown(R.id.ll_player) && shown(R.id.recordedPlayBtn));
        click(R.id.play);
        assertTrue(shown(R.id.pause) && shown(R.id.playerVisualizer));
        click(R.id.pause);
        assertTrue(shown(R.id.play));
        shadowOf(host.current()).clickMenuItem(R.id.action_send);
        host.waitFor("the ticked voice note", 15000, () -> top() instanceof WaitingRoomFragment && shown(R.id.img_voice_record_tick));
        String id = AppHost.servers().backend.extraData(visitorId).get("recorded_voice").get("contents").getAsString();
        assertEquals("RIFF", new String(AppHost.servers().backend.attachment(id), 0, 4, StandardCharsets.US_ASCII));
    }

    private void click(int id) {
        host.current().findViewById(id).performClick();
        host.run(100);
    }
}
