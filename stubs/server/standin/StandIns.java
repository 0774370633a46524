// Starts and stops the stand-ins for the app's servers on 127.0.0.1: Pusher's service
// (PusherServer), the OpenVidu signalling server (OpenViduServer) and the app's backend
// (BackendServer); and, on port 443 of the loopback addresses that build/hosts gives the names the
// code holds, over TLS, the speech service (SpeechServer) and the store page (StorePageServer).
// main runs them for manual use (curl, the app by hand) until stopped.
package standin;

import standin.backend.BackendServer;
import standin.openvidu.OpenViduServer;
import standin.pusher.PusherServer;
import standin.speech.SpeechServer;
import standin.store.StorePageServer;

public class StandIns {

    public final PusherServer pusher;
    public final OpenViduServer openVidu;
    public final BackendServer backend;
    public final SpeechServer speech;
    public final StorePageServer store;

    /**
     * Starts all; a port of 0 picks a free one.
     */
    public StandIns(int backendPort, int pusherPort, int openViduPort) throws Exception {
        pusher = new PusherServer(pusherPort);
        pusher.start();
        openVidu = new OpenViduServer(openViduPort);
        openVidu.start();
        backend = new BackendServer(backendPort, openVidu.url(), pusher);
        backend.start();
        speech = new SpeechServer();
        speech.start();
        store = new StorePageServer();
        store.start();
    }

    public StandIns() throws Exception {
        this(0, 0, 0);
    }

    /**
     * The base URL setting for the app, e.g. http://127.0.0.1:PORT/api.
     */
    public String baseUrl() {
        return backend.baseUrl();
    }

    /**
     * The Pusher setting for the app, "host:port".
     */
    public String pusherHost() {
        return "127.0.0.1:" + pusher.port();
    }

    public void stop() {
        backend.stop();
        store.stop();
        try {
            openVidu.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            speech.stop();
            pusher.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Arguments: [backendPort [pusherPort [openViduPort]]], each 0 or absent for a free port.
     */
    public static void main(String[] args) throws Exception {
        int[] ports = new int[3];
        for (int i = 0; i < Math.min(args.length, 3); i++) {
            ports[i] = Integer.parseInt(args[i]);
        }
        StandIns standIns = new StandIns(ports[0], ports[1], ports[2]);
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::stop));
        System.out.println("backend base URL : " + standIns.baseUrl());
        System.out.println("pusher host:port : " + standIns.pusherHost());
        System.out.println("openvidu URL     : " + standIns.openVidu.url());
        System.out.println("on port 443      : " + SpeechServer.TOKEN_HOST + ", " + SpeechServer.SPEECH_HOST + ", " + StorePageServer.HOST);
        Thread.currentThread().join();
    }
}
