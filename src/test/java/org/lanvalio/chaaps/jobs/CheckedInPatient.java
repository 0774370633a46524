package org.lanvalio.chaaps.jobs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.host.AppHost;

/**
 * The state a check-in leaves: a real check-in call to the stand-in backend with this device's push
 * token, then the stored visit and visitor values the app reads (the check-in screen is another job's).
 */
final class CheckedInPatient {

    static void store(String visitKey, String name) {
        String vezoId = AppHost.servers().backend.sessions().stream()
                .filter(v -> v.get("visit_key").getAsString().equals(visitKey)).findFirst().get().get("vezo_id").getAsString();
        JsonObject body = new JsonObject();
        body.addProperty("visit_key", visitKey);
        body.addProperty("vezo_id", vezoId);
        body.addProperty("user_name", name);
        body.addProperty("platform", "android");
        JsonObject device = new JsonObject();
        device.addProperty("push_token", FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken());
        body.add("device_info", device);
        JsonObject data = AppHost.post(AppHost.servers().baseUrl() + "/telemeds/event/checkin.json?", body.toString(), "application/json")
                .getAsJsonObject("response").getAsJsonObject("data");
        OpenVidManager m = OpenVidManager.getInstance();
        m.setVisitorUUID(data.get("uuid").getAsString());
        m.setVisitorID(data.get("id").getAsString());
        m.setSessionId(data.get("session_id").getAsString());
        m.setVisitKey(visitKey);
        m.setVezoId(vezoId);
        m.setPatUsername(name);
        DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", true);
    }

    static Fragment top(AppHost host) {
        return host.current() instanceof FragmentActivity
                ? ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }
}
