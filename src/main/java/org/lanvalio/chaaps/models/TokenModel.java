/*
 * Holds the call token response: session token and id, ICE server list, ping interval and the
 * telemed visit it belongs to. It keeps one lazily built shared instance, every getter reads
 * through getInstance(), and onClearData discards it so the next getInstance starts from an empty
 * Response. The guards isValidData and isValidTeleMed decide whether each getter returns a real
 * value or a default of empty text, false, zero or a new empty list.
 */
package org.lanvalio.chaaps.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.listeners.ClearAllModelsListener;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.TextUtils;

public class TokenModel implements ClearAllModelsListener {
    private static TokenModel _obj = null;

    public Response response = new Response();

    public TokenModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static TokenModel getInstance() {
        if (_obj == null) {
            _obj = new TokenModel();
        }
        return _obj;
    }

    public void setList(TokenModel model) {
        _obj = model;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public boolean isHost() {
        // is_host arrives as text and becomes a boolean through
        // TextUtils.getBooleanValueFromString; the result is false without a visit.
        return isValidTeleMed() && TextUtils.getBooleanValueFromString(getInstance().response.data.telemedVisit.is_host);
    }

    public String getToken() {
        // Appending an empty string turns a null token into the text null rather than returning
        // null.
        return isValidData() ? getInstance().response.data.token + "" : "";
    }

    public String getId() {
        return isValidData() ? getInstance().response.data.id + "" : "";
    }

    public boolean isValidIceServers() {
        return isValidData() && ListUtil.isValidList(getInstance().response.data.iceServers);
    }

    public int getPingTime() {
        // Zero when there is no data, which matches the field's own default when ping_duration is
        // absent.
        return isValidData() ? getInstance().response.data.pingDuration : 0;
    }

    public boolean isStatusInProgress() {
        return isValidTeleMed() && TextUtils.areTwoStringEqual(getInstance().response.data.telemedVisit.status, "in-progress");
    }

    public String getTitle() {
        return isValidTeleMed() ? TextUtils.getValidText(getInstance().response.data.telemedVisit.title) : "";
    }

    public String getHostName() {
        // Wraps the host's name in HTML bold tags for display.
        return isValidTeleMed() ? "<b>" + TextUtils.getValidText(getInstance().response.data.telemedVisit.user_name) + "</b>" : "";
    }

    public String getDateTime() {
        // Reformats the visit datetime from the server pattern yyyy-MM-dd HH:mm:ss into a long
        // weekday, month, day, year and 12-hour time form.
        return isValidTeleMed() ? DateTimeUtil.getFormattedTime("yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd, yyyy h:mm a", getInstance().response.data.telemedVisit.datetime) : "";
    }

    public ArrayList<IceServer> getIceServers() {
        // Returns the stored list itself when it is valid, otherwise a new empty list, so callers
        // get a list instead of null.
        return isValidIceServers() ? getInstance().response.data.iceServers : new ArrayList<IceServer>();
    }

    private boolean isValidData() {
        return getInstance().response.data != null;
    }

    private boolean isValidTeleMed() {
        return isValidData() && getInstance().response.data.telemedVisit != null;
    }

    public boolean isSessionStartedInCall() {
        // True when either the top-level flag or the visit's own session_started_in_this_call flag
        // is set.
        return (isValidData() && getInstance().response.data.sessionStarted) || (isValidTeleMed() && getInstance().response.data.telemedVisit.sessionStarted);
    }

    public class Response {
        @SerializedName("msg")
        public String message;
        public Data data;
        public String code;
    }

    public class Data {
        @SerializedName("iceServers")
        public ArrayList<IceServer> iceServers;
        String id;
        String session;
        String token;
        String role;
        @SerializedName("session_id")
        public String sessionId;

        @SerializedName("ping_duration")
        public int pingDuration = 0;

        @SerializedName("session_started_in_this_call")
        boolean sessionStarted;

        @SerializedName("telemed_visit")
        TelemedVisit telemedVisit;
    }

    public class IceServer {
        String username;
        String credential;
        String url;
        String urls;

        public String getUrl() {
            // Each getter appends an empty string, so a missing value comes back as the text null.
            return url + "";
        }

        public String getUsername() {
            return username + "";
        }

        public String getPassword() {
            return credential + "";
        }
    }

    public class TelemedVisit {
        int id;
        int user_id;
        public String uuid;
        public String status;
        public String title;
        public String is_host;
        public String visit_key;
        public String user_name;
        public String description;
        public String datetime;
        public String created;
        public String updated;
        public String started_at;
        public String ended_at;
        @SerializedName("session_started_in_this_call")
        boolean sessionStarted;
    }

}
