package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A patient checked in to a new session of room ellis-exam-1 and waiting: the check-in goes to
 * the stand-in backend over HTTP as CheckInRoomFragment's call does, what a check-in stores is
 * stored, the waiting pref is set, and the app is launched, whose MainActivity opens the waiting
 * room. Screen helpers for the waiting room tests.
 */
public class CheckedIn {

    public final AppHost host = new AppHost();
    public final String key;
    public final int visitorId;

    public CheckedIn(String name) {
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

    /** POSTs to the stand-in backend (a form for login, else JSON) and returns the envelope's "response". */
    public static JsonObject call(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.servers().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", path.contains("login") ? "application/x-www-form-urlencoded" : "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("response");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Acts as the provider's app: logs in and calls the given endpoint for this visit; returns the token. */
    public String asProvider(String path, String extra) {
        String token = call("/users/login.json?", "username=dr.ellis&password=Telemed%232024").getAsJsonObject("data").getAsJsonObject("User").get("token").getAsString();
        call(path + "?token=" + token, "{\"visit_key\":\"" + key + "\",\"vezo_id\":\"ellis-exam-1\",\"mid\":\"" + key + "\"" + extra + "}");
        return token;
    }

    public Fragment top() {
        return host.current() instanceof FragmentActivity
                ? ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container) : null;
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
