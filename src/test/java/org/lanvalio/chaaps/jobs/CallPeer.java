package org.lanvalio.chaaps.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.doctome.telemed.R;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.FloatingVoipService;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other party of a call: a JSON-RPC websocket client of the stand-in OpenVidu server that
 * joins the app's session, publishes, and keeps what it hears. Also the patient's way into a call.
 */
public class CallPeer extends WebSocketClient {

    private final List<JsonObject> mHeard = new CopyOnWriteArrayList<>();
    private int mId;
    public String streamId;

    /** Joins the session with this display name and publishes a camera stream. */
    public CallPeer(String sessionId, String name) throws InterruptedException {
        super(URI.create(AppHost.servers().openVidu.url()));
        connectBlocking();
        JsonObject join = new JsonObject();
        join.addProperty("token", AppHost.servers().openVidu.url() + "?sessionId=" + sessionId + "&token=peer");
        join.addProperty("session", sessionId);
        join.addProperty("metadata", "{\"clientData\":\"" + name + "\"}");
        call("joinRoom", join);
        call("publishVideo", JsonParser.parseString("{\"sdpOffer\":\"v=0\\r\\nm=audio 9 RTP 111\\r\\na=sendrecv\\r\\n"
                + "m=video 9 RTP 96\\r\\na=sendrecv\\r\\n\",\"audioActive\":true,\"videoActive\":true}").getAsJsonObject());
    }

    public void call(String method, JsonObject params) {
        JsonObject request = new JsonObject();
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("id", ++mId);
        request.addProperty("method", method);
        request.add("params", params);
        send(request.toString());
    }

    /** A caption as the other side's app sends it: a signal:transcription message to everyone. */
    public void caption(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        data.addProperty("isFinal", true);
        JsonObject message = new JsonObject();
        message.add("to", new JsonArray());
        message.addProperty("data", data.toString());
        message.addProperty("type", "signal:transcription");
        JsonObject params = new JsonObject();
        params.addProperty("message", message.toString());
        call("sendMessage", params);
    }

    /** Whether an event of this method came whose params hold the value under the key. */
    public boolean heard(String method, String key, String value) {
        for (JsonObject m : mHeard) {
            JsonElement v = m.has("params") ? m.getAsJsonObject("params").get(key) : null;
            if (m.has("method") && method.equals(m.get("method").getAsString()) && v != null && v.getAsString().equals(value)) return true;
        }
        return false;
    }

    @Override
    public void onMessage(String message) {
        JsonObject json = JsonParser.parseString(message).getAsJsonObject();
        if (json.has("result") && json.get("id").getAsInt() == 2) streamId = json.getAsJsonObject("result").get("id").getAsString();
        mHeard.add(json);
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }

    /**
     * A visit scheduled (and started by its host when asked), a patient checked in (the state
     * check-in leaves), and the app launched into the waiting room with its Pusher channel
     * subscribed. Returns the visit key.
     */
    public static String patientInWaitingRoom(AppHost host, String title, boolean started) {
        String key = AppHost.scheduleSession(title);
        if (started) AppHost.servers().backend.startVisitAsHost(key);
        newProcess();
        CheckedIn.store(key, "Pat Doe");
        host.launch(null);
        waitingRoom(host, started);
        return key;
    }

    /** The waiting room, Join Call shown as the visit's state says, its Pusher channel subscribed. */
    public static void waitingRoom(AppHost host, boolean started) {
        Provider.until(host, "the waiting room", 20000, () -> Provider.top(host) instanceof WaitingRoomFragment
                && host.current().findViewById(R.id.btn_join_call).isShown() == started && ShadowLog.getLogsForTag("Telemed").stream()
                .anyMatch(l -> l.msg.contains("onSubscriptionSucceeded  " + OpenVidManager.getInstance().getSessionId())));
    }

    /**
     * A new process holds no Pusher client from an earlier test: the earlier one disconnects and is
     * dropped, so the app's next init makes its own (reusing it would race its pending disconnect).
     */
    public static void newProcess() {
        PusherUtil.unSubscribePusher();
        ReflectionHelpers.setStaticField(PusherUtil.class, "sPusher", null);
    }

    /** Taps Join Call and waits until the call is connected (its controls show). */
    public static void joinCall(AppHost host) {
        host.current().findViewById(R.id.btn_join_call).performClick();
        Provider.until(host, "the connected call", 20000, () -> Provider.top(host) instanceof CallFragment
                && host.current().findViewById(R.id.callControlLayout).isShown());
    }

    /** The doctor's app joins the patient's call; returns once the doctor's tile shows. */
    public static CallPeer doctorJoins(AppHost host) throws InterruptedException {
        CallPeer doctor = new CallPeer(OpenVidManager.getInstance().getSessionId(), "Dr. Ellis");
        Provider.until(host, "the doctor's tile", 15000, () -> host.texts().contains("Dr. Ellis"));
        return doctor;
    }

    /** Leaves as the patient does: the end button, then "Yes, leave call". */
    public static void leaveCall(AppHost host) {
        host.current().findViewById(R.id.start_finish_call).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Provider.until(host, "the call to end", 15000, () -> !(Provider.top(host) instanceof CallFragment) && FloatingVoipService.callFragment == null);
    }

    /**
     * The host ends the visit and the app settles on the dashboard, its call service stopped: out
     * of the way of the class's later tests, which share the app's classes.
     */
    public static void endVisit(AppHost host, String key) {
        AppHost.servers().backend.finishVisit(key);
        Provider.until(host, "the dashboard", 15000, () -> Provider.top(host) instanceof DashboardFragment && FloatingVoipService.callFragment == null);
    }
}
