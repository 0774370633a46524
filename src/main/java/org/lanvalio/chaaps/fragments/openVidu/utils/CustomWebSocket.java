/*
 * Runs the signalling exchange for one call. execute opens the socket; on open, the client joins
 * the room and starts pings. Every incoming message is posted to the main looper and treated
 * either as a result, matched to its request through pendingRequests by id, or as a server event.
 * The join result builds the local peer connection and offer and subscribes to streams that
 * already exist. The publishVideo result stores the local stream id that the audio and video
 * toggles need. A close that was not flagged through setWebsocketCancelled sets the call to Idle.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.util.Logger;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * JSON-RPC 2.0 client of the OpenVidu signalling server, over a websocket to the server URL of the
 * session token. Once connected it joins the session, publishes the local camera and microphone,
 * and subscribes to every remote stream. Results and server events are handled on the main
 * thread, in the order they arrive.
 */
public class CustomWebSocket {

    private static final String TAG = "CustomWebSocket::: ";
    private static final String JSON_RPC_VERSION = "2.0";
    /**
     * The interval is in milliseconds. It is also sent to the server in the first ping.
     */
    private static final int PING_INTERVAL = 5000;
    /**
     * Signal type of the speech transcription sent to the other participants.
     */
    private static final String TRANSCRIPTION_SIGNAL = "signal:transcription";

    // Requests
    private static final String METHOD_JOIN_ROOM = "joinRoom";
    private static final String METHOD_PUBLISH_VIDEO = "publishVideo";
    private static final String METHOD_RECEIVE_VIDEO_FROM = "receiveVideoFrom";
    private static final String METHOD_ON_ICE_CANDIDATE = "onIceCandidate";
    private static final String METHOD_UNPUBLISH_VIDEO = "unpublishVideo";
    private static final String METHOD_LEAVE_ROOM = "leaveRoom";
    private static final String METHOD_STREAM_PROPERTY_CHANGED = "streamPropertyChanged";
    private static final String METHOD_SEND_MESSAGE = "sendMessage";
    private static final String METHOD_PING = "ping";

    // Server events
    private static final String EVENT_PARTICIPANT_JOINED = "participantJoined";
    private static final String EVENT_PARTICIPANT_PUBLISHED = "participantPublished";
    private static final String EVENT_PARTICIPANT_UNPUBLISHED = "participantUnpublished";
    private static final String EVENT_PARTICIPANT_LEFT = "participantLeft";
    private static final String EVENT_ICE_CANDIDATE = "iceCandidate";
    private static final String EVENT_STREAM_PROPERTY_CHANGED = "streamPropertyChanged";
    private static final String EVENT_SEND_MESSAGE = "sendMessage";

    private final Session session;
    private final String openviduUrl;
    private final CallFragment callFragment;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * incrementAndGet starts from 0, so the first request id is 1. The counter is atomic because
     * pings send from the timer thread.
     */
    private final AtomicInteger rpcId = new AtomicInteger();
    /**
     * Method of each request still waiting for its response, by request id.
     */
    private final Map<Integer, String> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Remote connection id of each receiveVideoFrom request, by request id.
     */
    private final Map<Integer, String> pendingSubscriptions = new ConcurrentHashMap<>();
    /**
     * The field stays null until execute runs. sendJson drops every request while it is null or
     * not open.
     */
    private WebSocketClient websocket;
    /**
     * The timer runs its own thread. The field is null whenever pings are stopped.
     */
    private Timer pingTimer;
    /**
     * Set when the app itself closes the connection, so the close is not treated as a drop.
     */
    private boolean websocketCancelled;
    /**
     * The flag turns true when the publish request goes out, before the server answers.
     * unpublishVideo turns it false again.
     */
    private boolean videoPublished;
    /**
     * The field is null until the publishVideo result arrives and again after unpublishVideo.
     * While it is null, audio and video changes are not sent.
     */
    private String localStreamId;

    public CustomWebSocket(Session session, String openviduUrl, CallFragment callFragment) {
        this.session = session;
        this.openviduUrl = openviduUrl;
        this.callFragment = callFragment;
    }

    /**
     * Connects in the background; joining starts once the connection is open.
     */
    public void execute() {
        // Socket callbacks arrive on the client's own thread. Posting each one to mainHandler puts
        // joining, message handling and close handling in one queue, so they never overlap.
        websocket = new WebSocketClient(URI.create(openviduUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Logger.log(TAG + "onOpen");
                mainHandler.post(() -> joinRoom());
            }

            @Override
            public void onMessage(String message) {
                Logger.log(TAG + "onMessage " + message);
                mainHandler.post(() -> handleMessage(message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                Logger.log(TAG + "onClose " + code + " " + reason);
                mainHandler.post(() -> onConnectionClosed());
            }

            @Override
            public void onError(Exception e) {
                // A close always follows, which ends the call.
                Logger.logException(e);
            }
        };
        // connect returns at once. The handshake runs on the client's thread and ends in onOpen or
        // in onClose.
        websocket.connect();
    }

    /**
     * Pings stop first so the timer does not send on a closing socket. The close then reaches
     * onConnectionClosed, which ends the call as Idle unless setWebsocketCancelled(true) was
     * called before.
     */
    public void disconnect() {
        stopPing();
        if (websocket != null) {
            websocket.close();
        }
    }

    public void setWebsocketCancelled(boolean websocketCancelled) {
        this.websocketCancelled = websocketCancelled;
    }

    private void onConnectionClosed() {
        stopPing();
        // A close from the server or the network sets the call to Idle. A close the app flagged
        // leaves the call state to the caller.
        if (!websocketCancelled) {
            session.setCallState(CallStateEnum.Idle);
        }
    }

    //region Requests
    private void joinRoom() {
        try {
            JSONObject metadata = new JSONObject();
            // Other participants' clients read this clientData back through getClientData to label
            // the tile.
            metadata.put("clientData", session.getLocalParticipant().getParticipantName());
            JSONObject params = new JSONObject();
            params.put("token", session.getToken());
            // The session id comes from the token's sessionId query parameter. If that parameter
            // is absent, the value is null, and org.json leaves the key out.
            params.put("session", Uri.parse(session.getToken()).getQueryParameter("sessionId"));
            params.put("platform", "Android " + Build.VERSION.RELEASE);
            // The metadata is sent as a JSON string, not as a nested object.
            params.put("metadata", metadata.toString());
            params.put("secret", "");
            params.put("recorder", false);
            sendJson(METHOD_JOIN_ROOM, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        // Pings start as soon as the join request has been sent, without waiting for its result.
        startPing();
    }

    public void publishVideo(SessionDescription sessionDescription) {
        videoPublished = true;
        try {
            LocalParticipant localParticipant = session.getLocalParticipant();
            JSONObject videoDimensions = new JSONObject();
            videoDimensions.put("width", LocalParticipant.VIDEO_WIDTH);
            videoDimensions.put("height", LocalParticipant.VIDEO_HEIGHT);
            JSONObject params = new JSONObject();
            params.put("sdpOffer", sessionDescription.description);
            params.put("doLoopback", false);
            params.put("hasAudio", true);
            params.put("hasVideo", true);
            params.put("audioActive", localParticipant.isMicOn());
            // The camera state comes from the track itself, so a camera switched off before
            // publishing starts out off.
            params.put("videoActive", localParticipant.getVideoTrack().enabled());
            params.put("typeOfVideo", "CAMERA");
            params.put("frameRate", LocalParticipant.VIDEO_FPS);
            // Like metadata, the dimensions are sent as JSON text rather than as a nested object.
            params.put("videoDimensions", videoDimensions.toString());
            sendJson(METHOD_PUBLISH_VIDEO, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public boolean videoAlreadyPublished() {
        return videoPublished;
    }

    public void unpublishVideo() {
        // Clearing the stream id stops audio and video updates until a new publish result arrives.
        videoPublished = false;
        localStreamId = null;
        sendJson(METHOD_UNPUBLISH_VIDEO, new JSONObject());
    }

    public void leaveRoom() {
        // leaveRoom and unpublishVideo have no branch in handleResult, so their results only
        // remove their pending entry.
        sendJson(METHOD_LEAVE_ROOM, new JSONObject());
    }

    /**
     * endpointName is the connection id whose stream the candidate belongs to: the local one for
     * the published stream, a remote one for a subscription.
     */
    public void onIceCandidate(IceCandidate iceCandidate, String endpointName) {
        try {
            JSONObject params = new JSONObject();
            params.put("endpointName", endpointName);
            params.put("candidate", iceCandidate.sdp);
            params.put("sdpMid", iceCandidate.sdpMid);
            params.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            // The candidate goes out with its own request id. Its result is dropped like any other
            // result without a branch.
            sendJson(METHOD_ON_ICE_CANDIDATE, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public void updateAudio(boolean enable) {
        sendStreamPropertyChanged("audioActive", enable, "publishAudio");
    }

    public void updateVideo(boolean enable) {
        sendStreamPropertyChanged("videoActive", enable, "publishVideo");
    }

    /**
     * Before the stream is published there is nothing to update: publishVideo sends the current
     * state.
     */
    private void sendStreamPropertyChanged(String property, boolean newValue, String reason) {
        // This check also covers the time after unpublishVideo, which clears the id.
        if (localStreamId == null) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("streamId", localStreamId);
            params.put("property", property);
            params.put("newValue", newValue);
            params.put("reason", reason);
            sendJson(METHOD_STREAM_PROPERTY_CHANGED, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Sent to every participant as a signal; the other sides show it as a caption.
     */
    public void sendAudioTranscription(String text, boolean isFinal) {
        try {
            JSONObject data = new JSONObject();
            data.put("text", text);
            data.put("isFinal", isFinal);
            JSONObject message = new JSONObject();
            message.put("to", new JSONArray());
            // data and message are each nested as strings. For example, text "hi" with isFinal
            // false becomes the string {"text":"hi","isFinal":false} inside message, which is then
            // stringified again. handleEvent parses the data string back out.
            message.put("data", data.toString());
            message.put("type", TRANSCRIPTION_SIGNAL);
            JSONObject params = new JSONObject();
            params.put("message", message.toString());
            sendJson(METHOD_SEND_MESSAGE, params);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private void receiveVideoFrom(String connectionId, String streamId, SessionDescription sdpOffer) {
        try {
            JSONObject params = new JSONObject();
            params.put("sender", streamId);
            params.put("sdpOffer", sdpOffer.description);
            // The connection id is keyed by the returned request id, so handleResult can find
            // which remote peer connection the answer belongs to.
            pendingSubscriptions.put(sendJson(METHOD_RECEIVE_VIDEO_FROM, params), connectionId);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The first ping tells the server the interval of the following ones.
     */
    private void startPing() {
        // A new Timer is made each time, and stopPing cancels the previous one. Because sendJson
        // is called from this timer thread, the id counter and the maps are thread-safe types.
        pingTimer = new Timer();
        pingTimer.scheduleAtFixedRate(new TimerTask() {
            // The flag lives in the task, so each new timer sends the interval again in its first
            // ping.
            private boolean first = true;

            @Override
            public void run() {
                JSONObject params = new JSONObject();
                if (first) {
                    try {
                        params.put("interval", PING_INTERVAL);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                    first = false;
                }
                sendJson(METHOD_PING, params);
            }
        }, 0, PING_INTERVAL);
    }

    private void stopPing() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
    }

    /**
     * Returns the request id. Nothing is sent once the connection is closed (or before it opens).
     */
    private int sendJson(String method, JSONObject params) {
        int id = rpcId.incrementAndGet();
        // An id is used up even when nothing is sent, and no pending entry is kept for it.
        if (websocket == null || !websocket.isOpen()) {
            return id;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("jsonrpc", JSON_RPC_VERSION);
            request.put("method", method);
            request.put("id", id);
            request.put("params", params);
            // The method is recorded before sending, so the reply always finds its entry by id.
            pendingRequests.put(id, method);
            Logger.log(TAG + "send " + request);
            websocket.send(request.toString());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return id;
    }
    //endregion

    //region Responses and events
    private void handleMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // A message with "result" or "error" is a reply to one of this client's requests.
            // Anything else is a server event with "method" and "params".
            if (json.has("result")) {
                handleResult(json.getInt("id"), json.getJSONObject("result"));
            } else if (json.has("error")) {
                // The entry is removed so the map does not grow. Only a failed join ends the call;
                // other errors are only logged.
                String method = pendingRequests.remove(json.getInt("id"));
                Logger.log(TAG + method + " error " + json.getJSONObject("error"));
                if (METHOD_JOIN_ROOM.equals(method)) {
                    session.setCallState(CallStateEnum.Idle);
                }
            } else {
                handleEvent(json.getString("method"), json.getJSONObject("params"));
            }
        } catch (Exception e) {
            // Any failure, such as a missing key or a participant that is not found, is logged
            // here. The next message is still handled.
            Logger.logException(e);
        }
    }

    private void handleResult(int id, JSONObject result) throws JSONException {
        // Replies to pings, ICE candidates, property changes and messages match none of the
        // branches, so they only drop their entry.
        String method = pendingRequests.remove(id);
        if (METHOD_JOIN_ROOM.equals(method)) {
            onJoinRoomResult(result);
        } else if (METHOD_PUBLISH_VIDEO.equals(method)) {
            onPublishVideoResult(result);
        } else if (METHOD_RECEIVE_VIDEO_FROM.equals(method)) {
            // The pending subscription is removed here. The server's answer completes the offer
            // that subscribe created for that participant's connection.
            RemoteParticipant remoteParticipant = session.getRemoteParticipant(pendingSubscriptions.remove(id));
            remoteParticipant.getPeerConnection().setRemoteDescription(new CustomSdpObserver("remote set remote"),
                    new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer")));
        }
    }

    /**
     * The call is connected: the local stream is offered for publishing, and every participant
     * already in the session gets a tile and, when publishing, a subscription.
     */
    private void onJoinRoomResult(JSONObject result) throws JSONException {
        LocalParticipant localParticipant = session.getLocalParticipant();
        // This connection id is what onRemoteIceCandidate compares against to spot candidates for
        // the published stream.
        localParticipant.setConnectionId(result.getString("id"));
        callFragment.viewToConnectedState();

        // Both tracks are added before createLocalOffer, so the offer describes audio and video.
        PeerConnection localPeerConnection = session.createLocalPeerConnection();
        localPeerConnection.addTrack(localParticipant.getAudioTrack());
        localPeerConnection.addTrack(localParticipant.getVideoTrack());
        localParticipant.setPeerConnection(localPeerConnection);
        session.createLocalOffer(new MediaConstraints(), false);

        // "value" lists the participants already in the session. Only those with at least one
        // stream are subscribed, and then to their first stream only.
        JSONArray participants = result.getJSONArray("value");
        for (int i = 0; i < participants.length(); i++) {
            JSONObject participant = participants.getJSONObject(i);
            RemoteParticipant remoteParticipant = newRemoteParticipant(participant);
            JSONArray streams = participant.optJSONArray("streams");
            if (streams != null && streams.length() > 0) {
                subscribe(remoteParticipant, streams.getJSONObject(0));
            }
        }

        // elapsedRealtime counts from boot, so the start time is not affected by changes to the
        // wall clock.
        session.startTime = SystemClock.elapsedRealtime();
        // Connected is set only after the local offer has started and the existing participants
        // have been added.
        session.setCallState(CallStateEnum.Connected);
    }

    /**
     * The local stream is published: the backend is told the stream id, then call pings start.
     */
    private void onPublishVideoResult(JSONObject result) throws JSONException {
        session.getLocalParticipant().getPeerConnection().setRemoteDescription(new CustomSdpObserver("local set remote"),
                new SessionDescription(SessionDescription.Type.ANSWER, result.getString("sdpAnswer")));
        // From here on, audio and video changes are sent under this stream id.
        localStreamId = result.getString("id");
        OpenVidManager.getInstance().setStreamId(localStreamId);
        FragmentActivity activity = callFragment.getActivity();
        // The call timer is started only from the callback that joinSession is given.
        CallingUtil.getInstance().joinSession(activity, () -> CallingUtil.getInstance().startCallTimer(activity));
    }

    private void handleEvent(String method, JSONObject params) throws JSONException {
        switch (method) {
            // A participant who joins gets a tile but no subscription. The subscription comes with
            // participantPublished.
            case EVENT_PARTICIPANT_JOINED:
                newRemoteParticipant(params);
                break;
            case EVENT_PARTICIPANT_PUBLISHED: {
                // A participant that unpublished earlier was removed, so it comes back here.
                RemoteParticipant remoteParticipant = session.getRemoteParticipant(params.getString("id"));
                if (remoteParticipant == null) {
                    remoteParticipant = newRemoteParticipant(params);
                }
                // Only the participant's first stream is subscribed.
                subscribe(remoteParticipant, params.getJSONArray("streams").getJSONObject(0));
                break;
            }
            case EVENT_PARTICIPANT_UNPUBLISHED:
            case EVENT_PARTICIPANT_LEFT:
                // Both events remove the participant and its tile the same way, so an unpublish
                // looks like leaving until the participant publishes again.
                removeRemoteParticipant(params.getString("connectionId"));
                break;
            case EVENT_ICE_CANDIDATE:
                onRemoteIceCandidate(params);
                break;
            case EVENT_STREAM_PROPERTY_CHANGED:
                if ("audioActive".equals(params.getString("property"))) {
                    String connectionId = params.getString("connectionId");
                    boolean audioActive = params.getBoolean("newValue");
                    // The server may echo this participant's own changes, which have no tile.
                    RemoteParticipant remoteParticipant = session.getRemoteParticipant(connectionId);
                    if (remoteParticipant != null) {
                        remoteParticipant.updateMic(audioActive);
                    }
                    // The fragment is told about the change even when no remote participant
                    // matches.
                    callFragment.updateRemoteMic(connectionId, audioActive);
                }
                break;
            case EVENT_SEND_MESSAGE:
                if (TRANSCRIPTION_SIGNAL.equals(params.getString("type"))) {
                    // The sender gets its own signal back too; it already shows its own text.
                    RemoteParticipant sender = session.getRemoteParticipant(params.getString("from"));
                    if (sender != null) {
                        // The data field is a JSON string, so it is parsed a second time to read
                        // the text.
                        String text = new JSONObject(params.getString("data")).getString("text");
                        callFragment.addSpeechText(sender.getParticipantName(), text, false);
                    }
                }
                break;
        }
    }

    /**
     * Candidates for the published stream go straight to the local connection. Those for a
     * subscription wait on the participant until its offer/answer exchange is done; Session
     * applies them when signalling is back to STABLE.
     */
    private void onRemoteIceCandidate(JSONObject params) throws JSONException {
        IceCandidate iceCandidate = new IceCandidate(params.getString("sdpMid"), params.getInt("sdpMLineIndex"),
                params.getString("candidate"));
        String connectionId = params.getString("senderConnectionId");
        LocalParticipant localParticipant = session.getLocalParticipant();
        // A candidate whose sender is the local connection id belongs to the published stream,
        // whose answer has already been applied.
        if (connectionId.equals(localParticipant.getConnectionId())) {
            localParticipant.getPeerConnection().addIceCandidate(iceCandidate);
            return;
        }
        RemoteParticipant remoteParticipant = session.getRemoteParticipant(connectionId);
        PeerConnection peerConnection = remoteParticipant.getPeerConnection();
        // Before the receiveVideoFrom answer arrives, the remote description is null. Until
        // signalling is stable again, candidates are queued instead of added.
        if (peerConnection.getRemoteDescription() != null
                && PeerConnection.SignalingState.STABLE.equals(peerConnection.signalingState())) {
            peerConnection.addIceCandidate(iceCandidate);
        } else {
            remoteParticipant.getIceCandidateList().add(iceCandidate);
        }
    }

    /**
     * The participant registers itself with the session; its tile shows the clientData name of
     * its metadata.
     */
    private RemoteParticipant newRemoteParticipant(JSONObject participant) throws JSONException {
        RemoteParticipant remoteParticipant = new RemoteParticipant(participant.getString("id"),
                getClientData(participant.optString("metadata")), session);
        callFragment.createRemoteParticipantVideo(remoteParticipant);
        return remoteParticipant;
    }

    private String getClientData(String metadata) {
        try {
            return new JSONObject(metadata).optString("clientData");
        } catch (JSONException e) {
            // Metadata that is not JSON is returned unchanged as the name. Missing metadata gives
            // an empty string, which also fails to parse and so comes back empty.
            return metadata;
        }
    }

    /**
     * Receive-only connection for the participant's stream: its offer is sent with
     * receiveVideoFrom, and the answer is applied when the result comes back.
     */
    private void subscribe(RemoteParticipant remoteParticipant, JSONObject stream) throws JSONException {
        String connectionId = remoteParticipant.getConnectionId();
        String streamId = stream.getString("id");
        // When the stream does not say whether audio is active, the mic is shown as on.
        remoteParticipant.setMicEnable(stream.optBoolean("audioActive", true));
        session.createRemotePeerConnection(connectionId);
        PeerConnection peerConnection = remoteParticipant.getPeerConnection();
        peerConnection.createOffer(new CustomSdpObserver("remote offer sdp") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                // The local description is set on the callback's thread. receiveVideoFrom is
                // posted back to the main thread so the request and its map entry follow the same
                // order as other messages.
                peerConnection.setLocalDescription(new CustomSdpObserver("remote set local"), sessionDescription);
                mainHandler.post(() -> receiveVideoFrom(connectionId, streamId, sessionDescription));
            }
        }, new MediaConstraints());
    }

    private void removeRemoteParticipant(String connectionId) {
        RemoteParticipant remoteParticipant = session.removeRemoteParticipant(connectionId);
        // The participant is null when it was already removed, for example by an unpublish before
        // a leave. In that case nothing is disposed twice.
        if (remoteParticipant != null) {
            // The participant's connection is disposed before its tile is removed from the
            // session's views.
            remoteParticipant.dispose();
            session.removeView(remoteParticipant);
        }
    }
    //endregion
}
