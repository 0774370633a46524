// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): a peer connection
// that does the signalling half only, with no media and no network. An offer lists the
// transceivers as m-lines; setting the first local description gathers one host candidate;
// setting a remote description whose m-lines send media creates those remote tracks and reports
// them through onAddTrack. The observers are called later on the main thread, in the order the
// calls were made (the real library calls them on its own signalling thread).
package org.webrtc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    public enum TcpCandidatePolicy {
        ENABLED
    }

    public enum BundlePolicy {
        MAXBUNDLE
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE
    }

    public enum ContinualGatheringPolicy {
        GATHER_CONTINUALLY
    }

    public enum KeyType {
        ECDSA
    }

    public enum SdpSemantics {
        UNIFIED_PLAN
    }

    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER,
        CLOSED
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        final String uri;
        final String username;
        final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public boolean enableDtlsSrtp;
        public SdpSemantics sdpSemantics;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Gives each connection's host candidate its own (unused) port. */
    private static final AtomicInteger nextCandidatePort = new AtomicInteger(50000);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Each track gets its own transceiver, sending and receiving until told otherwise.
     */
    public void addTrack(MediaStreamTrack track) {
        transceivers.add(new RtpTransceiver(track));
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, createSdp())));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            localDescription = sdp;
            setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (iceGatheringState == IceGatheringState.NEW) {
                iceGatheringState = IceGatheringState.GATHERING;
                observer.onIceGatheringChange(iceGatheringState);
                observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                        + nextCandidatePort.getAndIncrement() + " typ host generation 0"));
                iceGatheringState = IceGatheringState.COMPLETE;
                observer.onIceGatheringChange(iceGatheringState);
            }
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            addRemoteTracks(sdp.description);
        });
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    /**
     * Kept only; there is no transport to try it on. Like the real library it runs after the
     * calls made before it, and a candidate that comes before any remote description is dropped.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        post(() -> {
            if (remoteDescription != null) {
                remoteCandidates.add(candidate);
            }
        });
        return true;
    }

    /**
     * Callbacks still pending are dropped.
     */
    public void close() {
        signalingState = SignalingState.CLOSED;
    }

    public void dispose() {
        close();
        transceivers.clear();
    }

    private void post(Runnable runnable) {
        handler.post(() -> {
            if (signalingState != SignalingState.CLOSED) {
                runnable.run();
            }
        });
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * One m-line per transceiver, all bundled; a sending m-line names its track in a=msid.
     */
    private String createSdp() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.identityHashCode(this)
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (int mid = 0; mid < transceivers.size(); mid++) {
            sdp.append(' ').append(mid);
        }
        sdp.append("\r\n");
        for (int mid = 0; mid < transceivers.size(); mid++) {
            RtpTransceiver transceiver = transceivers.get(mid);
            boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(transceiver.track.kind());
            boolean sending = transceiver.direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV
                    || transceiver.direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            sdp.append("m=").append(transceiver.track.kind()).append(audio ? " 9 UDP/TLS/RTP/SAVPF 111" : " 9 UDP/TLS/RTP/SAVPF 96")
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=mid:").append(mid)
                    .append("\r\na=").append(directionAttribute(transceiver.direction)).append("\r\n");
            if (sending) {
                sdp.append("a=msid:- ").append(transceiver.track.id()).append("\r\n");
            }
            sdp.append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n");
        }
        return sdp.toString();
    }

    private static String directionAttribute(RtpTransceiver.RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_ONLY:
                return "sendonly";
            case RECV_ONLY:
                return "recvonly";
            case INACTIVE:
                return "inactive";
            default:
                return "sendrecv";
        }
    }

    /**
     * Every m-line that sends (sendonly/sendrecv) and names its track with a=msid:STREAM TRACK
     * becomes a remote track in the stream of that id. All tracks are made before onAddTrack is
     * called for each, so every reported stream is complete.
     */
    private void addRemoteTracks(String sdp) {
        Map<RtpReceiver, MediaStream> receivers = new LinkedHashMap<>();
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        for (String section : sdp.split("\r?\nm=")) {
            List<String> lines = Arrays.asList(section.split("\r?\n"));
            String msid = null;
            for (String line : lines) {
                if (line.startsWith("a=msid:")) {
                    msid = line.substring("a=msid:".length());
                }
            }
            if (msid == null || !(lines.contains("a=sendonly") || lines.contains("a=sendrecv"))) {
                continue;
            }
            String[] ids = msid.split(" ");
            MediaStream stream = streams.computeIfAbsent(ids[0], MediaStream::new);
            MediaStreamTrack track;
            if (section.startsWith(MediaStreamTrack.AUDIO_TRACK_KIND)) {
                AudioTrack audioTrack = new AudioTrack(ids[1]);
                stream.audioTracks.add(audioTrack);
                track = audioTrack;
            } else {
                VideoTrack videoTrack = new VideoTrack(ids[1]);
                stream.videoTracks.add(videoTrack);
                track = videoTrack;
            }
            receivers.put(new RtpReceiver(track), stream);
        }
        for (Map.Entry<RtpReceiver, MediaStream> entry : receivers.entrySet()) {
            observer.onAddTrack(entry.getKey(), new MediaStream[]{entry.getValue()});
        }
    }
}
