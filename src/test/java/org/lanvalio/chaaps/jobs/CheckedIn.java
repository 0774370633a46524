package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraView;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * A patient checked in to a new session of room ellis-exam-1 and waiting: the check-in goes to
 * the stand-in backend over HTTP as CheckInRoomFragment's call does, what a check-in stores is
 * stored, the waiting pref is set, and the app is launched, whose MainActivity opens the waiting
 * room (or, from the visit link, through the app's own check-in). store() leaves the same state
 * without launching. Screen helpers for the patient tests.
 */
public class CheckedIn {

    public final AppHost host = new AppHost();
    public final String key;
    public final int visitorId;

    public CheckedIn(String name) {
        this(name, false);
    }

    /** fromLink: checks in as a new user does, from the visit link through the app's check-in screen (name and photo). */
    public CheckedIn(String name, boolean fromLink) {
        key = AppHost.scheduleSession("Waiting room " + name);
        CallPeer.newProcess();
        if (fromLink) {
            fromLink(host, key, name);
        } else {
            store(key, name);
            host.launch(null);
        }
        host.waitFor("the waiting room", 15000, () -> top() instanceof WaitingRoomFragment
                && host.texts().contains("Welcome " + name.split(" ")[0] + "!")
                && ShadowLog.getLogsForTag("Telemed").stream().anyMatch(l -> l.msg.contains("onSubscriptionSucceeded") && l.msg.contains(key)));
        visitorId = AppHost.servers().backend.visitors(key).get(0).get("id").getAsInt();
    }

    /** Launches the visit link and checks in on the app's check-in screen (name and photo), as a new user does. */
    public static void fromLink(AppHost host, String key, String name) {
        host.launch("http://127.0.0.1/join?mid=" + key);
        Provider.until(host, "the check-in camera", 15000, () -> Provider.top(host) instanceof CheckInRoomFragment
                && ((CameraView) host.current().findViewById(R.id.camera)).isOpened());
        ((EditText) host.current().findViewById(R.id.patNameEditText)).setText(name);
        host.current().findViewById(R.id.checkInBtn).performClick();
        host.run(100);
    }

    /** What a check-in of this device leaves, without launching: the real check-in call, the stored visit values, the waiting pref. Returns the visitor id. */
    public static int store(String key, String name) {
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        JsonObject data = call("/telemeds/event/checkin.json?", "{\"visit_key\":\"" + key + "\",\"vezo_id\":\"ellis-exam-1\",\"user_name\":\""
                + name + "\",\"platform\":\"android\",\"device_info\":{\"push_token\":\"" + token + "\"}}").getAsJsonObject("data");
        OpenVidManager m = OpenVidManager.getInstance();
        m.setVisitorID(data.get("id").getAsString());
        m.setVisitorUUID(data.get("uuid").getAsString());
        m.setSessionId(data.get("session_id").getAsString());
        m.setPatUsername(name);
        m.setVezoId("ellis-exam-1");
        m.setVisitKey(key);
        DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", true);
        return data.get("id").getAsInt();
    }

    /** POSTs to the stand-in backend (JSON when the body is JSON, else a form) and returns the envelope's "response". */
    public static JsonObject call(String path, String body) {
        return AppHost.post(AppHost.servers().baseUrl() + path, body,
                body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded").getAsJsonObject("response");
    }

    /** Acts as the provider's app: logs in and calls the given endpoint for this visit; returns the token. */
    public String asProvider(String path, String extra) {
        String token = Provider.loginOverHttp().get("token").getAsString();
        call(path + "?token=" + token, "{\"visit_key\":\"" + key + "\",\"vezo_id\":\"ellis-exam-1\",\"mid\":\"" + key + "\"" + extra + "}");
        return token;
    }

    public Fragment top() {
        return Provider.top(host);
    }

    public boolean shown(int id) {
        View v = host.current().findViewById(id);
        return v != null && v.isShown();
    }

    public void click(int id) {
        host.current().findViewById(id).performClick();
        host.run(100);
    }

    public void menu(int id) {
        shadowOf(host.current()).clickMenuItem(id);
        host.run(100);
    }

    public AlertDialog dialog() {
        host.waitFor("a dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
