// Stand-in for Pusher's Channels service: a websocket server on 127.0.0.1 speaking the Pusher
// client protocol (version 7) that com.pusher:pusher-java-client uses. Public channels only:
// connection_established, subscribe/unsubscribe, ping/pong, and events published by the backend
// stand-in.
package standin.pusher;

import standin.LoopbackSocketServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PusherServer {

    /**
     * Seconds of silence after which the client sends pusher:ping.
     */
    private static final int ACTIVITY_TIMEOUT = 120;

    private final AtomicLong socketIds = new AtomicLong(1000);
    private final LoopbackSocketServer server;

    public PusherServer(int port) {
        server = new LoopbackSocketServer(port) {

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                // The attachment holds the channels this connection is subscribed to.
                conn.setAttachment(ConcurrentHashMap.newKeySet());
                JsonObject established = new JsonObject();
                established.addProperty("socket_id", socketIds.incrementAndGet() + "." + System.nanoTime() % 1000000);
                established.addProperty("activity_timeout", ACTIVITY_TIMEOUT);
                send(conn, "pusher:connection_established", null, established.toString());
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
                String event = msg.get("event").getAsString();
                Set<String> channels = conn.getAttachment();
                switch (event) {
                    case "pusher:ping":
                        send(conn, "pusher:pong", null, "{}");
                        break;
                    case "pusher:subscribe":
                        String channel = channelOf(msg);
                        channels.add(channel);
                        send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
                        break;
                    case "pusher:unsubscribe":
                        channels.remove(channelOf(msg));
                        break;
                    default:
                        // Client events (client-*) need private channels, which are not served.
                        break;
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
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

    public int port() {
        return server.getPort();
    }

    /**
     * Sends an event to every connection subscribed to the channel. dataJson travels as a string,
     * as the real service sends it.
     */
    public void publish(String channel, String event, String dataJson) {
        for (WebSocket conn : server.getConnections()) {
            Set<String> channels = conn.getAttachment();
            if (channels != null && channels.contains(channel) && conn.isOpen()) {
                send(conn, event, channel, dataJson);
            }
        }
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("event", event);
        if (channel != null) {
            out.addProperty("channel", channel);
        }
        out.addProperty("data", data);
        conn.send(out.toString());
    }

    /**
     * The subscribe data is an object; some clients send it as a JSON string instead.
     */
    private static String channelOf(JsonObject msg) {
        JsonElement data = msg.get("data");
        JsonObject obj = data.isJsonObject() ? data.getAsJsonObject() : JsonParser.parseString(data.getAsString()).getAsJsonObject();
        return obj.get("channel").getAsString();
    }
}
