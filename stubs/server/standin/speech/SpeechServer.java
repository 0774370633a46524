// Stand-in for IBM Watson Speech to Text as the Watson Java SDK (speech-to-text 8.6.3, sdk-core
// 8.4.3) reaches it, by the names the SDK holds, which build/hosts leads to loopback addresses:
// - IAM's token service (https://iam.cloud.ibm.com/identity/token): for an API key, an access token
//   with its expiry;
// - the recognize websocket (wss://api.us-south.speech-to-text.watson.cloud.ibm.com/v1/recognize):
//   takes a token the stand-in issued, reads the start message and answers the listening state,
//   takes the audio frames, sends a final result for every UTTERANCE_SECONDS of audio and one for
//   the rest at stop, then the listening state again.
// No recognition is done: a transcript tells how much audio was heard, counted as 16-bit mono PCM
// at the rate the content type gives, else at 16 kHz (what the microphone stand-in delivers).
// Both listen on port 443 of the address the name resolves to, over TLS with the key that
// javax.net.ssl.keyStore names (build/android.sh makes it).
package standin.speech;

import standin.LoopbackSocketServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SpeechServer {

    public static final String TOKEN_HOST = "iam.cloud.ibm.com";
    public static final String SPEECH_HOST = "api.us-south.speech-to-text.watson.cloud.ibm.com";
    private static final long TOKEN_SECONDS = 3600;
    private static final int UTTERANCE_SECONDS = 2;
    private static final Pattern RATE = Pattern.compile("rate=(\\d+)");

    /** Issued access tokens and when each expires (epoch seconds). */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final HttpsServer iam;
    private final LoopbackSocketServer recognize;

    /** One recognition on a connection, from start to stop: bytes per second, bytes heard, results sent. */
    private static class Recognition {
        final int bytesPerSecond;
        long heard, finished;
        int results;

        Recognition(int bytesPerSecond) {
            this.bytesPerSecond = bytesPerSecond;
        }
    }

    public SpeechServer() throws Exception {
        SSLContext tls = SSLContext.getDefault();
        iam = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(TOKEN_HOST), 443), 0);
        iam.setHttpsConfigurator(new HttpsConfigurator(tls));
        iam.createContext("/identity/token", this::token);
        recognize = new LoopbackSocketServer(new InetSocketAddress(InetAddress.getByName(SPEECH_HOST), 443)) {

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                Long expiry = tokens.get(handshake.getFieldValue("Authorization").replaceFirst("^Bearer ", ""));
                if (!handshake.getResourceDescriptor().startsWith("/v1/recognize") || expiry == null || expiry < now()) {
                    conn.close(1008, "Unauthorized");
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
                String action = msg.has("action") ? msg.get("action").getAsString() : "";
                Recognition recognition = conn.getAttachment();
                if (action.equals("start") && recognition == null) {
                    Matcher rate = RATE.matcher(msg.has("content-type") ? msg.get("content-type").getAsString() : "");
                    conn.setAttachment(new Recognition(2 * (rate.find() ? Integer.parseInt(rate.group(1)) : 16000)));
                    conn.send("{\"state\":\"listening\"}");
                } else if (action.equals("stop") && recognition != null) {
                    if (recognition.heard > recognition.finished) sendFinal(conn, recognition);
                    conn.setAttachment(null);
                    conn.send("{\"state\":\"listening\"}");
                } else {
                    conn.send("{\"error\":\"Invalid action " + action + " at this point\"}");
                }
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer audio) {
                Recognition recognition = conn.getAttachment();
                if (recognition == null) {
                    conn.send("{\"error\":\"Audio received before the start message\"}");
                    return;
                }
                recognition.heard += audio.remaining();
                if (recognition.heard - recognition.finished >= (long) UTTERANCE_SECONDS * recognition.bytesPerSecond) {
                    sendFinal(conn, recognition);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }
        };
        recognize.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
    }

    /** Starts both and returns once they listen. */
    public void start() throws Exception {
        iam.start();
        recognize.startAndWait();
    }

    public void stop() throws InterruptedException {
        iam.stop(0);
        recognize.stop(1000);
    }

    /** A final result for the audio heard since the last one; its transcript tells how much was heard in all. */
    private static void sendFinal(WebSocket conn, Recognition recognition) {
        JsonObject alternative = new JsonObject();
        alternative.addProperty("transcript", String.format(Locale.ROOT, "%.1f seconds of audio heard",
                recognition.heard / (double) recognition.bytesPerSecond));
        alternative.addProperty("confidence", 0.0);
        JsonArray alternatives = new JsonArray();
        alternatives.add(alternative);
        JsonObject result = new JsonObject();
        result.addProperty("final", true);
        result.add("alternatives", alternatives);
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject out = new JsonObject();
        out.addProperty("result_index", recognition.results++);
        out.add("results", results);
        conn.send(out.toString());
        recognition.finished = recognition.heard;
    }

    /** The token service: a form with grant_type and apikey, answered with a token and its expiry. */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        JsonObject out = new JsonObject();
        int status = 200;
        if (!"urn:ibm:params:oauth:grant-type:apikey".equals(form.get("grant_type")) || form.getOrDefault("apikey", "").isEmpty()) {
            status = 400;
            out.addProperty("errorMessage", "grant_type and apikey are required");
        } else {
            String token = UUID.randomUUID().toString();
            long expiry = now() + TOKEN_SECONDS;
            tokens.put(token, expiry);
            out.addProperty("access_token", token);
            out.addProperty("refresh_token", "not_supported");
            out.addProperty("token_type", "Bearer");
            out.addProperty("expires_in", TOKEN_SECONDS);
            out.addProperty("expiration", expiry);
        }
        byte[] body = out.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
