/*
 * One test runs its own WebSocket server to capture what the app sends when a call fragment starts
 * from a hand-made token. It then ends that call from the notification. The other tests join
 * through the CallPeer and Provider helpers, with a doctor peer whose received signals are checked
 * with heard and who can send signals with call. After each action the tests poll with
 * Provider.until. They check which fragment is on top, that FloatingVoipService.callFragment was
 * cleared, and the visit's status in the backend.
 */
package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.doctome.telemed.R;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.FloatingVoipService;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.jobs.CallPeer;
import org.lanvalio.chaaps.jobs.Provider;
import org.lanvalio.chaaps.models.TokenModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The rules the call rests on: where it signals, how each side leaves, what the other side is told. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    /** The signalling server is the token up to "?"; the session joined is the token's sessionId. */
    @Test
    public void tokenUpToQuestionMarkIsTheSignallingServer() throws Exception {
        // A copy-on-write list, because the server's threads add to it while the test thread polls
        // its size.
        List<String> heard = new CopyOnWriteArrayList<>();
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which getPort reads back.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onStart() { started.countDown(); }
            // The handshake path is recorded first, then each text message in arrival order.
            public void onOpen(WebSocket conn, ClientHandshake handshake) { heard.add(handshake.getResourceDescriptor()); }
            public void onMessage(WebSocket conn, String message) { heard.add(message); }
            public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            public void onError(WebSocket conn, Exception ex) { }
        };
        server.start();
        // Waiting for onStart makes sure the port is bound before the token is built from it.
        started.await();
        AppHost host = new AppHost();
        CallPeer.newProcess();
        host.launch(null);
        Provider.until(host, "the dashboard", 10000, () -> Provider.top(host) instanceof DashboardFragment);
        String token = "ws://127.0.0.1:" + server.getPort() + "/openvidu?sessionId=ses_A1&token=tok_9";
        // Shaped like a get_token response with code 0, so TokenModel holds this token.
        TokenModel.getInstance().setList(new Gson().fromJson("{\"response\":{\"code\":\"0\",\"data\":{\"token\":\"" + token + "\"}}}", TokenModel.class));
        // The stored id differs from ses_A1, so the joinRoom check shows that the token's
        // sessionId is the one used.
        OpenVidManager.getInstance().setSessionId("stored_id");
        BaseActivity.replaceFragment((FragmentActivity) host.current(), CallFragment.getInstance("direction_session_detail", "Pat Doe", "stored_id", "room"));
        // More than one entry means the handshake path and at least one message have arrived.
        Provider.until(host, "joinRoom", 15000, () -> heard.size() > 1);
        assertEquals("/openvidu", heard.get(0));
        JsonObject join = JsonParser.parseString(heard.get(1)).getAsJsonObject();
        assertEquals("joinRoom", join.get("method").getAsString());
        assertEquals("ses_A1", join.getAsJsonObject("params").get("session").getAsString());
        // The whole token, query included, is sent back as the joinRoom token parameter.
        assertEquals(token, join.getAsJsonObject("params").get("token").getAsString());
        // Ended from the call notification's end button
        NotificationManager notifications = (NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 has its RemoteViews inflated with apply, so its end button
        // can be clicked as a real view.
        shadowOf(notifications).getNotification(1).contentView.apply(host.current(), null).findViewById(R.id.img_call_end_notif).performClick();
        // A null callFragment shows the floating service has dropped the call, not only that the
        // dashboard is back on top.
        Provider.until(host, "the dashboard again", 15000, () -> Provider.top(host) instanceof DashboardFragment
                && FloatingVoipService.callFragment == null);
        server.stop(1000);
    }

    /** The patient is asked yes or cancel, and cancel stays; a visit finished by the host ends the call on the dashboard. */
    @Test
    public void patientConfirmsLeavingAndAFinishedVisitEndsTheCall() throws Exception {
        AppHost host = new AppHost();
        String key = CallPeer.patientInWaitingRoom(host, "Leave rules", true);
        CallPeer.joinCall(host);
        CallPeer doctor = CallPeer.doctorJoins(host);
        // Cancel must keep the call: after a second the call fragment is still on top, and the
        // doctor has heard no disconnect.
        host.current().findViewById(R.id.start_finish_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes, leave call", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.pass(1000);
        assertTrue(Provider.top(host) instanceof CallFragment);
        assertFalse(doctor.heard("participantLeft", "reason", "disconnect"));

        // The visit is finished from the backend, not from the app, and this alone must end the
        // patient's call.
        AppHost.servers().backend.finishVisit(key);
        Provider.until(host, "the dashboard", 15000, () -> Provider.top(host) instanceof DashboardFragment
                && FloatingVoipService.callFragment == null);
        // The doctor is told the patient left, and the waiting flag is cleared.
        assertTrue(doctor.heard("participantLeft", "reason", "disconnect"));
        assertFalse(DocToMeApplication.prefs.getBoolPref("waitingPrefKey"));
        doctor.close();
    }

    /** The host chooses: leave the call only (visit on hold, back on its detail) or leave and end the session. */
    @Test
    public void hostLeavesCallOnlyOrEndsTheSession() {
        String key = AppHost.scheduleSession("Host leave rules");
        AppHost host = Provider.launchLoggedIn();
        Provider.openDetail(host, "Host leave rules");
        startAsHost(host);
        host.current().findViewById(R.id.start_finish_call).performClick();
        // btnAlert3 is leave-only: the visit goes on-hold and the host lands on its detail.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlert3).performClick();
        Provider.until(host, "the session detail", 15000, () -> Provider.top(host) instanceof SessionDetailFragment
                && FloatingVoipService.callFragment == null);
        assertEquals("on-hold", Provider.session(key).get("status").getAsString());

        // Starts the same visit again from the detail, now on hold.
        startAsHost(host);
        host.current().findViewById(R.id.start_finish_call).performClick();
        // btnAlert2 leaves and ends: the session's status becomes completed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlert2).performClick();
        Provider.until(host, "the session ended", 15000, () -> "completed".equals(Provider.session(key).get("status").getAsString()));
        // Only checks that the call is gone, not which screen follows.
        Provider.until(host, "the call left", 15000, () -> !(Provider.top(host) instanceof CallFragment)
                && FloatingVoipService.callFragment == null);
    }

    /** Turning the camera off reaches the other side; the other side's mute shows on its tile, its leaving takes the tile away. */
    @Test
    public void cameraAndMicStatesCrossToTheOtherSide() throws Exception {
        AppHost host = new AppHost();
        String key = CallPeer.patientInWaitingRoom(host, "State rules", true);
        CallPeer.joinCall(host);
        CallPeer doctor = CallPeer.doctorJoins(host);
        // A count of 2 means the patient plus the doctor.
        Provider.until(host, "a count of two participants", 15000, () -> host.texts().contains("2"));
        host.current().findViewById(R.id.toggle_camera_on).performClick();
        Provider.until(host, "the doctor hears the camera off", 10000, () -> doctor.heard("streamPropertyChanged", "property", "videoActive")
                && doctor.heard("streamPropertyChanged", "newValue", "false"));

        host.current().findViewById(R.id.peer_container).performClick();
        // The doctor sends audioActive=false for its own streamId, the id the app links to the
        // doctor's tile.
        doctor.call("streamPropertyChanged", JsonParser.parseString("{\"streamId\":\"" + doctor.streamId
                + "\",\"property\":\"audioActive\",\"newValue\":false,\"reason\":\"publishAudio\"}").getAsJsonObject());
        Provider.until(host, "the doctor's tile shows the mute", 10000, () -> host.current().findViewById(R.id.opponentMicImgV).isShown());
        doctor.close();
        // Once the doctor's socket closes, its name leaves the screen and the count drops to 1.
        Provider.until(host, "the doctor's tile gone", 10000, () -> !host.texts().contains("Dr. Ellis") && host.texts().contains("1"));
        CallPeer.endVisit(host, key);
    }

    /** The detail's Start (or Join) button, as the host taps it. */
    private static void startAsHost(AppHost host) {
        // Waits for both the call fragment and its control bar, so start_finish_call can be tapped
        // right away.
        Provider.view(host, R.id.startSessionBtn).performClick();
        Provider.until(host, "the host's call", 20000, () -> Provider.top(host) instanceof CallFragment
                && host.current().findViewById(R.id.callControlLayout).isShown());
    }
}
