package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** P11 video call and P12 captions, from the waiting room's Join Call, with a second participant. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    /** P11: from the visit link and check-in, the patient joins the call the host started, sees the other participant, keeps the call through a network change while connected, mutes, leaves. */
    @Test
    public void patientJoinsCallAndLeaves() throws Exception {
        String key = AppHost.scheduleSession("Video visit");
        AppHost.servers().backend.startVisitAsHost(key);
        AppHost host = new AppHost();
        CallPeer.newProcess();
        CheckedIn.fromLink(host, key, "Pat Doe");
        CallPeer.waitingRoom(host, true);
        CallPeer.joinCall(host);
        CallPeer doctor = CallPeer.doctorJoins(host);
        Provider.until(host, "a count of two participants", 15000, () -> host.texts().contains("2"));
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.run(500);
        assertTrue(Provider.top(host) instanceof CallFragment);

        host.current().findViewById(R.id.btn_toggle_mic).performClick();
        Provider.until(host, "the doctor hears the mute", 10000, () -> doctor.heard("streamPropertyChanged", "newValue", "false"));

        CallPeer.leaveCall(host);
        Provider.until(host, "the waiting room", 15000, () -> Provider.top(host) instanceof WaitingRoomFragment);
        Provider.until(host, "the doctor hears the leave", 10000, () -> doctor.heard("participantLeft", "reason", "disconnect"));
        assertEquals("left", AppHost.servers().backend.visitors(key).get(0).get("status").getAsString());
        doctor.close();
        CallPeer.endVisit(host, key);
    }

    /**
     * P12: the doctor's caption shows; the patient's own speech goes from the microphone through the
     * speech service to the caption "Pat Doe (Me): ..." and to the doctor; muted, it goes nowhere.
     */
    @Test
    public void captionsFromBothSidesShow() throws Exception {
        AppHost host = new AppHost();
        String key = CallPeer.patientInWaitingRoom(host, "Captioned visit", true);
        CallPeer.joinCall(host);
        CallPeer doctor = CallPeer.doctorJoins(host);

        doctor.caption("How are you feeling today?");
        Provider.until(host, "the doctor's caption", 10000, () -> host.texts().contains("Dr. Ellis: How are you feeling today?"));
        String me = "Pat Doe (Me): ";
        Provider.until(host, "the patient's caption", 15000, () -> host.texts().stream().anyMatch(t -> t.startsWith(me)));
        String own = host.texts().stream().filter(t -> t.startsWith(me)).findFirst().get().substring(me.length());
        Provider.until(host, "the caption at the doctor", 10000, () -> doctor.heard("sendMessage", "data", "{\"text\":\"" + own + "\",\"isFinal\":true}"));

        host.current().findViewById(R.id.btn_toggle_mic).performClick();
        Provider.until(host, "the doctor hears the mute", 10000, () -> doctor.heard("streamPropertyChanged", "newValue", "false"));
        int before = transcripts().size();
        Provider.until(host, "a transcript while muted", 10000, () -> transcripts().size() > before);
        List<String> whileMuted = transcripts();
        String muted = whileMuted.get(whileMuted.size() - 1);
        host.run(1000);
        assertFalse(doctor.heard("sendMessage", "data", "{\"text\":\"" + muted + "\",\"isFinal\":true}"));
        assertFalse(host.texts().contains(me + muted));
        doctor.close();
        CallPeer.endVisit(host, key);
    }

    /** The final transcripts that the app has had from the speech service so far. */
    private static List<String> transcripts() {
        return ShadowLog.getLogsForTag("Telemed").stream().filter(l -> l.msg.contains("onTranscription: "))
                .map(l -> l.msg.substring(l.msg.indexOf("onTranscription: ") + 17)).collect(Collectors.toList());
    }
}
