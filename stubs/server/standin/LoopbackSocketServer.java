// Shared part of the websocket stand-ins (PusherServer, OpenViduServer, SpeechServer): a
// Java-WebSocket server on 127.0.0.1 (or another loopback address) whose start waits until the port
// is bound, or throws what kept it from binding.
package standin;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

public abstract class LoopbackSocketServer extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    /** A port of 0 picks a free one. */
    protected LoopbackSocketServer(int port) {
        this(new InetSocketAddress("127.0.0.1", port));
    }

    protected LoopbackSocketServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        // A failure with no connection is the listening socket itself (e.g. port in use).
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    /** Starts listening and returns once the port is bound. */
    public void startAndWait() throws Exception {
        start();
        started.await();
        if (startError != null) {
            throw startError;
        }
    }
}
