// Stand-in for the OpenVidu server: a websocket server on 127.0.0.1 speaking the JSON-RPC 2.0
// signalling of OpenVidu sessions (joinRoom, publishVideo, receiveVideoFrom, onIceCandidate,
// unpublishVideo, leaveRoom, streamPropertyChanged, sendMessage, ping). It keeps the sessions and
// their participants and streams, answers each SDP offer with an answer made from it, sends one
// ICE candidate back after each answer, and tells the other participants of the same session of
// joins, publishes, unpublishes, leaves, property changes and messages. No media flows.
package standin.openvidu;

import standin.LoopbackSocketServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request and every dropped connection is handled under this instance's lock, so sessions,
 * participants and streams change one step at a time; the connection's attachment is its
 * Participant from joinRoom until it leaves.
 */
public class OpenViduServer {

    /**
     * One connection to a session, and its published stream once it has one.
     */
    private static class Participant {
        final WebSocket conn;
        final String sessionId;
        final String connectionId;
        final String metadata;
        final long createdAt = System.currentTimeMillis();
        /** The published stream; null while nothing is published. */
        JsonObject stream;

        Participant(WebSocket conn, String sessionId, String connectionId, String metadata) {
            this.conn = conn;
            this.sessionId = sessionId;
            this.connectionId = connectionId;
            this.metadata = metadata;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", connectionId);
            json.addProperty("createdAt", createdAt);
            json.addProperty("metadata", metadata);
            JsonArray streams = new JsonArray();
            if (stream != null) {
                streams.add(stream);
            }
            json.add("streams", streams);
            return json;
        }
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Participants of each session by connection id, in joining order. */
    private final Map<String, Map<String, Participant>> sessions = new HashMap<>();
    /** Gives each ICE candidate sent back its own (unused) port. */
    private final AtomicInteger nextCandidatePort = new AtomicInteger(40000);
    private final LoopbackSocketServer server;

    public OpenViduServer(int port) {
        server = new LoopbackSocketServer(port) {

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                handleRequest(conn, JsonParser.parseString(message).getAsJsonObject());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (OpenViduServer.this) {
                    // A connection that drops without leaveRoom leaves all the same.
                    Participant participant = conn.getAttachment();
                    if (participant != null) {
                        leave(participant, "networkDisconnect");
                    }
                }
            }

        };
    }

    /**
     * Starts listening and returns once the port is bound.
     */
    public void start() throws Exception {
        server.startAndWait();
    }

    public void stop() throws InterruptedException {
        server.stop(1000);
    }

    /**
     * The address that session tokens start with, e.g. ws://127.0.0.1:PORT/openvidu.
     */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/openvidu";
    }

    private synchronized void handleRequest(WebSocket conn, JsonObject request) {
        JsonElement id = request.get("id");
        JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id);
        try {
            response.add("result", call(conn, request.get("method").getAsString(), params));
            conn.send(response.toString());
        } catch (RpcError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            response.add("error", error);
            conn.send(response.toString());
        }
        // Candidates are sent after the answer that they belong to.
        if (response.has("result")) {
            sendCandidateAfterAnswer(conn, request.get("method").getAsString(), params);
        }
    }

    private JsonObject call(WebSocket conn, String method, JsonObject params) throws RpcError {
        if (method.equals("ping")) {
            JsonObject pong = new JsonObject();
            pong.addProperty("value", "pong");
            return pong;
        }
        if (method.equals("joinRoom")) {
            return joinRoom(conn, params);
        }
        Participant participant = conn.getAttachment();
        if (participant == null) {
            throw new RpcError(10001, "Not joined to any session");
        }
        switch (method) {
            case "publishVideo":
                return publishVideo(participant, params);
            case "receiveVideoFrom":
                return receiveVideoFrom(participant, params);
            case "onIceCandidate":
                // No transport: the candidate is taken and not used.
                return new JsonObject();
            case "unpublishVideo":
                return unpublishVideo(participant);
            case "leaveRoom":
                leave(participant, "disconnect");
                return new JsonObject();
            case "streamPropertyChanged":
                return streamPropertyChanged(participant, params);
            case "sendMessage":
                return sendMessage(participant, params);
            default:
                throw new RpcError(-32601, "Method not found: " + method);
        }
    }

    /**
     * The token must name the session being joined (its sessionId query parameter).
     */
    private JsonObject joinRoom(WebSocket conn, JsonObject params) throws RpcError {
        String sessionId = str(params, "session");
        String token = str(params, "token");
        // Unlike OpenVidu, which accepts only tokens that it issued itself, any token URL with a
        // matching sessionId parameter is accepted here, and the same token can be used by any
        // number of connections.
        if (sessionId.isEmpty() || !sessionId.equals(queryParameter(token, "sessionId"))) {
            throw new RpcError(401, "Token " + token + " is not valid for session " + sessionId);
        }
        Map<String, Participant> participants = sessions.computeIfAbsent(sessionId, k -> new LinkedHashMap<>());
        Participant participant = new Participant(conn, sessionId, "con_" + randomId(), str(params, "metadata"));

        JsonArray existing = new JsonArray();
        for (Participant other : participants.values()) {
            existing.add(other.toJson());
        }
        JsonObject joined = new JsonObject();
        joined.addProperty("id", participant.connectionId);
        joined.addProperty("createdAt", participant.createdAt);
        joined.addProperty("metadata", participant.metadata);
        notifyOthers(participant, "participantJoined", joined, participants.values());

        participants.put(participant.connectionId, participant);
        conn.setAttachment(participant);

        JsonObject result = new JsonObject();
        result.addProperty("id", participant.connectionId);
        result.addProperty("createdAt", participant.createdAt);
        result.addProperty("metadata", participant.metadata);
        result.add("value", existing);
        result.addProperty("session", sessionId);
        result.addProperty("sessionId", sessionId);
        return result;
    }

    private JsonObject publishVideo(Participant participant, JsonObject params) throws RpcError {
        if (participant.stream != null) {
            throw new RpcError(10004, "Already publishing");
        }
        JsonObject stream = new JsonObject();
        stream.addProperty("id", "str_CAM_" + randomId() + "_" + participant.connectionId);
        stream.addProperty("createdAt", System.currentTimeMillis());
        for (String key : new String[]{"hasAudio", "hasVideo", "audioActive", "videoActive", "typeOfVideo", "frameRate", "videoDimensions"}) {
            if (params.has(key)) {
                stream.add(key, params.get(key));
            }
        }
        stream.add("filter", new JsonObject());
        participant.stream = stream;

        JsonObject published = new JsonObject();
        published.addProperty("id", participant.connectionId);
        published.addProperty("createdAt", participant.createdAt);
        published.addProperty("metadata", participant.metadata);
        JsonArray streams = new JsonArray();
        streams.add(stream);
        published.add("streams", streams);
        notifyOthers(participant, "participantPublished", published, sessionOf(participant).values());

        JsonObject result = new JsonObject();
        result.addProperty("sdpAnswer", answerFor(str(params, "sdpOffer"), null));
        result.addProperty("id", str(stream, "id"));
        result.addProperty("createdAt", stream.get("createdAt").getAsLong());
        return result;
    }

    private JsonObject receiveVideoFrom(Participant participant, JsonObject params) throws RpcError {
        Participant publisher = publisherOf(participant, str(params, "sender"));
        JsonObject result = new JsonObject();
        result.addProperty("sdpAnswer", answerFor(str(params, "sdpOffer"), str(publisher.stream, "id")));
        return result;
    }

    private JsonObject unpublishVideo(Participant participant) throws RpcError {
        if (participant.stream == null) {
            throw new RpcError(10005, "Not publishing");
        }
        participant.stream = null;
        JsonObject unpublished = new JsonObject();
        unpublished.addProperty("connectionId", participant.connectionId);
        unpublished.addProperty("reason", "unpublish");
        notifyOthers(participant, "participantUnpublished", unpublished, sessionOf(participant).values());
        return new JsonObject();
    }

    private void leave(Participant participant, String reason) {
        Map<String, Participant> participants = sessionOf(participant);
        participants.remove(participant.connectionId);
        participant.conn.setAttachment(null);
        JsonObject left = new JsonObject();
        left.addProperty("connectionId", participant.connectionId);
        left.addProperty("reason", reason);
        notifyOthers(participant, "participantLeft", left, participants.values());
        if (participants.isEmpty()) {
            sessions.remove(participant.sessionId);
        }
    }

    private JsonObject streamPropertyChanged(Participant participant, JsonObject params) throws RpcError {
        String streamId = str(params, "streamId");
        if (participant.stream == null || !streamId.equals(str(participant.stream, "id"))) {
            throw new RpcError(10006, "Stream " + streamId + " is not published by this participant");
        }
        String property = str(params, "property");
        participant.stream.add(property, params.get("newValue"));
        JsonObject changed = new JsonObject();
        changed.addProperty("connectionId", participant.connectionId);
        changed.addProperty("streamId", streamId);
        changed.addProperty("property", property);
        changed.add("newValue", params.get("newValue"));
        changed.addProperty("reason", str(params, "reason"));
        notifyOthers(participant, "streamPropertyChanged", changed, sessionOf(participant).values());
        return new JsonObject();
    }

    /**
     * The message is a JSON string {to: [connection ids], data, type}; an empty "to" means every
     * participant of the session, the sender included.
     */
    private JsonObject sendMessage(Participant participant, JsonObject params) {
        JsonObject message = JsonParser.parseString(str(params, "message")).getAsJsonObject();
        List<String> to = new ArrayList<>();
        if (message.has("to")) {
            for (JsonElement connectionId : message.getAsJsonArray("to")) {
                to.add(connectionId.getAsString());
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("data", str(message, "data"));
        event.addProperty("from", participant.connectionId);
        event.addProperty("type", str(message, "type"));
        for (Participant other : sessionOf(participant).values()) {
            if (to.isEmpty() || to.contains(other.connectionId)) {
                sendEvent(other, "sendMessage", event);
            }
        }
        return new JsonObject();
    }

    /**
     * After a publishVideo or receiveVideoFrom answer, the candidate of the server's end of that
     * stream, named by the publisher's connection id.
     */
    private void sendCandidateAfterAnswer(WebSocket conn, String method, JsonObject params) {
        Participant participant = conn.getAttachment();
        String senderConnectionId;
        if (method.equals("publishVideo")) {
            senderConnectionId = participant.connectionId;
        } else if (method.equals("receiveVideoFrom")) {
            try {
                senderConnectionId = publisherOf(participant, str(params, "sender")).connectionId;
            } catch (RpcError e) {
                return;
            }
        } else {
            return;
        }
        JsonObject candidate = new JsonObject();
        candidate.addProperty("senderConnectionId", senderConnectionId);
        candidate.addProperty("endpointName", senderConnectionId);
        candidate.addProperty("sdpMLineIndex", 0);
        candidate.addProperty("sdpMid", "0");
        candidate.addProperty("candidate", "candidate:1 1 udp 2013266431 127.0.0.1 "
                + nextCandidatePort.getAndIncrement() + " typ host generation 0");
        sendEvent(participant, "iceCandidate", candidate);
    }

    private Participant publisherOf(Participant participant, String streamId) throws RpcError {
        for (Participant other : sessionOf(participant).values()) {
            if (other.stream != null && streamId.equals(str(other.stream, "id"))) {
                return other;
            }
        }
        throw new RpcError(10007, "No stream " + streamId + " in session " + participant.sessionId);
    }

    private Map<String, Participant> sessionOf(Participant participant) {
        return sessions.get(participant.sessionId);
    }

    private static void notifyOthers(Participant participant, String method, JsonObject params, Iterable<Participant> participants) {
        for (Participant other : participants) {
            if (other != participant) {
                sendEvent(other, method, params);
            }
        }
    }

    private static void sendEvent(Participant participant, String method, JsonObject params) {
        if (!participant.conn.isOpen()) {
            return;
        }
        JsonObject event = new JsonObject();
        event.addProperty("jsonrpc", "2.0");
        event.addProperty("method", method);
        event.add("params", params);
        participant.conn.send(event.toString());
    }

    /**
     * The answer keeps the offer's media sections. The server's end only receives a published
     * stream (recvonly) and only sends a subscribed one (sendonly, named by the stream id in
     * a=msid).
     */
    static String answerFor(String offer, String sendingStreamId) {
        StringBuilder answer = new StringBuilder();
        String kind = null;
        // Lines other than o=, m=, a=msid and the direction pass through unchanged, so the answer
        // carries the offer's own ICE credentials, DTLS fingerprint and codecs, whereas OpenVidu's
        // media server answers with its own.
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("o=")) {
                line = "o=- " + Math.abs(UUID.randomUUID().getMostSignificantBits()) + " 2 IN IP4 127.0.0.1";
            } else if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                continue;
            } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")) {
                if (sendingStreamId == null) {
                    line = "a=recvonly";
                } else {
                    line = "a=sendonly\r\na=msid:" + sendingStreamId + " " + sendingStreamId + "_" + kind;
                }
            }
            answer.append(line).append("\r\n");
        }
        return answer.toString();
    }

    private static String queryParameter(String url, String name) {
        String query = URI.create(url).getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String randomId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }
}
