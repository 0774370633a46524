package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.otaliastudios.cameraview.CameraView;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenViduCallEngine;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

/** P11 video call and P12 captions, from the waiting room's Join Call, with a second participant. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

    /** P11: from the visit link and check-in, the patient joins the call the host started, sees the other participant, mutes, leaves. */
    @Test
    public void patientJoinsCallAndLeaves() throws Exception {
        String key = AppHost.scheduleSession("Video visit");
        AppHost.servers().backend.startVisitAsHost(key);
        AppHost host = new AppHost();
        CallPeer.newProcess();
        host.launch("http://127.0.0.1/join?mid=" + key);
        Provider.until(host, "the check-in camera", 15000, () -> Provider.top(host) instanceof CheckInRoomFragment
                && ((CameraView) host.current().findViewById(R.id.camera)).isOpened());
        ((EditText) host.current().findViewById(R.id.patNameEditText)).setText("Pat Doe");
        host.current().findViewById(R.id.checkInBtn).performClick();
        CallPeer.waitingRoom(host, true);
        CallPeer.joinCall(host);
        CallPeer doctor = new CallPeer(OpenVidManager.getInstance().getSessionId(), "Dr. Ellis");
        Provider.until(host, "the doctor's tile", 15000, () -> host.texts().contains("Dr. Ellis") && host.texts().contains("2"));

        host.current().findViewById(R.id.btn_toggle_mic).performClick();
        Provider.until(host, "the doctor hears the mute", 10000, () -> doctor.heard("streamPropertyChanged", "newValue", "false"));

        CallPeer.leaveCall(host);
        Provider.until(host, "the waiting room", 15000, () -> Provider.top(host) instanceof WaitingRoomFragment);
        Provider.until(host, "the doctor hears the leave", 10000, () -> doctor.heard("participantLeft", "reason", "disconnect"));
        assertEquals("left", AppHost.servers().backend.visitors(key).get(0).get("status").getAsString());
        doctor.close();
        CallPeer.endVisit(host, key);
    }

    /** P12: a caption from each side shows on the call screen; the patient's own reaches the doctor. */
    @Test
    public void captionsFromBothSidesShow() throws Exception {
        AppHost host = new AppHost();
        String key = CallPeer.patientInWaitingRoom(host, "Captioned visit", true);
        CallPeer.joinCall(host);
        CallPeer doctor = new CallPeer(OpenVidManager.getInstance().getSessionId(), "Dr. Ellis");
        Provider.until(host, "the doctor's tile", 15000, () -> host.texts().contains("Dr. Ellis"));

        doctor.caption("How are you feeling today?");
        Provider.until(host, "the doctor's caption", 10000, () -> host.texts().contains("Dr. Ellis: How are you feeling today?"));
        // What recognition hands the call's transcription listener for the patient's own speech
        OpenViduCallEngine.Instance().getCurrentSession().sendTranscriptionSignal("Much better, thanks", true);
        Provider.until(host, "the patient's caption", 10000, () -> host.texts().contains("Pat Doe (Me): Much better, thanks"));
        Provider.until(host, "the caption at the doctor", 10000, () -> doctor.heard("sendMessage", "data", "{\"text\":\"Much better, thanks\",\"isFinal\":true}"));
        doctor.close();
        CallPeer.endVisit(host, key);
    }
}
