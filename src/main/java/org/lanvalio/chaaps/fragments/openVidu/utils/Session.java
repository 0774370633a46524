/*
 * Runs one WebRTC video call: the constructor sets up a peer connection factory with software
 * video codecs, and the session then holds the local participant plus a map of remote participants
 * keyed by connection id. Peer connections are built with ICE servers taken from TokenModel, and
 * their observers send each gathered ICE candidate out through the websocket. Remote connections
 * add the local tracks but switch every transceiver to receive-only, and they apply the queued
 * remote ICE candidates once signaling is stable. The websocket and the local participant must
 * both be set before any connection gathers candidates, because the observers use them without
 * null checks. leaveSession tears everything down in order: socket, local participant, remote
 * connections, factory and EGL context.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.OnCallStateChangeListener;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.OnSessionDescriptionListener;
import org.lanvalio.chaaps.models.TokenModel;
import org.lanvalio.chaaps.util.Logger;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceViewRenderer;

public class Session {

    //region Fields
    private static final String TAG = "Session::: ";
    /**
     * Prefixes matched against the start of each ICE server URL in getTurnServers. A "turns:" URL
     * also starts with TURN_KEYWORD, so it gets credentials too.
     */
    public static final String STUN_KEYWORD = "stun";
    public static final String TURN_KEYWORD = "turn";

    /**
     * addRemoteParticipant must store a participant before createRemotePeerConnection runs for its
     * id, because that method and its observer look the entry up here and use it without a null
     * check.
     */
    private Map<String, RemoteParticipant> remoteParticipants = new HashMap<>();
    private LocalParticipant localParticipant;
    /**
     * Every public method checks this for null before using it, but the ICE callbacks in both
     * createLocal and createRemote connections use it directly.
     */
    private CustomWebSocket websocket;

    private String id;
    private String token;
    private PeerConnectionFactory peerConnectionFactory;
    /**
     * Created on the first call to createRendererView, shared by every renderer after that, and
     * released in leaveSession.
     */
    private EglBase rootEglBase;
    private LinearLayout views_container;
    private Context activity;
    private final CallFragment callFragment;
    private OnCallStateChangeListener callStateChangeListener;
    private CallStateEnum callState = CallStateEnum.Idle;
    /**
     * -1 means no start time has been recorded; this class only reads the value back through
     * getStartTime.
     */
    public long startTime = -1;
    //endregion

    //region Constructors
    public Session(String id, String token, LinearLayout views_container, Context activity, CallFragment callFragment){
        // Any listener can only be set after construction, so this change to Connecting is never
        // reported to one.
        setCallState(CallStateEnum.Connecting);
        this.id = id;
        this.token = token;
        this.views_container = views_container;
        this.activity = activity;
        this.callFragment = callFragment;

        // The static initialize call has to come before the factory builder below; it takes the
        // application context, so the factory does not hold on to the calling activity.
        PeerConnectionFactory.InitializationOptions.Builder builder =
                PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext());
        builder.setEnableInternalTracer(true);
        PeerConnectionFactory.initialize(builder.createInitializationOptions());

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // Software codecs encode and decode on the CPU and need no EGL context, so the factory can
        // be built before rootEglBase exists.
        SoftwareVideoEncoderFactory defaultVideoEncoderFactory = new SoftwareVideoEncoderFactory();
        SoftwareVideoDecoderFactory defaultVideoDecoderFactory = new SoftwareVideoDecoderFactory();

        peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .setOptions(options)
                .createPeerConnectionFactory();
    }
    //endregion

    public void setWebSocket(CustomWebSocket webSocket){
        websocket = webSocket;
    }

    //region Create PeerConnections
    public PeerConnection createLocalPeerConnection() {

        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(getTurnServers());
        // The remote connections use the same settings. All media shares one bundled transport,
        // and UNIFIED_PLAN is what lets createRemotePeerConnection change each transceiver's
        // direction.
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        configuration.keyType = PeerConnection.KeyType.ECDSA;
        configuration.enableDtlsSrtp = true;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(configuration,
                new CustomPeerConnectionObserver("local") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                // Candidates from the publishing connection are tagged with the local
                // participant's own connection id.
                websocket.onIceCandidate(iceCandidate, localParticipant.getConnectionId());
            }
        });
        // The connection is not stored here; createLocalOffer and publishLocalVideo reach it only
        // through localParticipant.getPeerConnection().
        return peerConnection;
    }

    /**
     * Example: a valid token with "stun:a" and "turn:b" gives two servers, the first without
     * credentials and the second with the token's username and password. URLs with any other
     * prefix are skipped, so a valid token with no matching URL gives an empty list.
     */
    private List<PeerConnection.IceServer> getTurnServers(){
        List<PeerConnection.IceServer> peerIceServers = new ArrayList<>();
        if (TokenModel.getInstance().isValidIceServers()) {
            for (TokenModel.IceServer iceServer : TokenModel.getInstance().getIceServers()) {
                if (iceServer.getUrl().startsWith(STUN_KEYWORD)) {
                    peerIceServers.add(PeerConnection.IceServer.builder(iceServer.getUrl()).createIceServer());
                }
                else if (iceServer.getUrl().startsWith(TURN_KEYWORD)) {
                    peerIceServers.add(PeerConnection.IceServer.builder(iceServer.getUrl())
                            .setUsername(iceServer.getUsername())
                            .setPassword(iceServer.getPassword())
                            .createIceServer());
                }
            }
        } else {
            // Used only when the token reports its ICE server list as invalid.
            peerIceServers.add(PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer());
        }
        return peerIceServers;
    }

    public void createRemotePeerConnection(String connectionId) {

        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(getTurnServers());
        configuration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        configuration.keyType = PeerConnection.KeyType.ECDSA;
        configuration.enableDtlsSrtp = true;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(configuration,
                new CustomPeerConnectionObserver("remotePeerCreation") {
            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                super.onIceCandidate(iceCandidate);
                // The captured connectionId tags the candidate so the server can tell which remote
                // subscription it belongs to.
                websocket.onIceCandidate(iceCandidate, connectionId);
            }

            @Override
            public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
                super.onAddTrack(receiver, mediaStreams);
                // Only the first stream of the event is passed on, matched to its participant by
                // the same connection id.
                if(callFragment != null)
                    callFragment.setRemoteMediaStream(mediaStreams[0], remoteParticipants.get(connectionId));
            }

            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                Logger.log(TAG+"onSignalingChange "+ signalingState.toString());
                // Each candidate is added and then removed through the iterator, so a later return
                // to STABLE does not apply it again.
                if (PeerConnection.SignalingState.STABLE.equals(signalingState)) {
                    // Apply the ICE candidates that were queued while negotiation was in progress
                    RemoteParticipant remoteParticipant = remoteParticipants.get(connectionId);
                    Iterator<IceCandidate> iceCandidateIterator = remoteParticipant.getIceCandidateList().iterator();

                    while (iceCandidateIterator.hasNext()) {
                        IceCandidate iceCandidateElem = iceCandidateIterator.next();
                        remoteParticipant.getPeerConnection().addIceCandidate(iceCandidateElem);
                        iceCandidateIterator.remove();
                    }
                }
            }
        });

        // Adding both local tracks creates one audio and one video transceiver, so the negotiation
        // covers both kinds of media.
        peerConnection.addTrack(localParticipant.getAudioTrack());
        peerConnection.addTrack(localParticipant.getVideoTrack());

        // Switching every transceiver to RECV_ONLY means this connection only receives the remote
        // participant's media and sends nothing back.
        for (RtpTransceiver tRecv : peerConnection.getTransceivers()) {
            tRecv.setDirection(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        }

        // The observer above reads the connection from the participant through the map, so it has
        // to be attached here before signaling starts.
        remoteParticipants.get(connectionId).setPeerConnection(peerConnection);
    }

    /**
     * With isReconnect true, the new offer is only set as the local description and is not
     * published again.
     */
    void createLocalOffer(MediaConstraints mediaConstraints, boolean isReconnect) {
        localParticipant.getPeerConnection().createOffer(new CustomSdpObserver("local offer sdp") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);

                Logger.log("createOffer SUCCESS" + sessionDescription.toString());

                // The local description is set before publishing, and publishLocalVideo later
                // resends it through getLocalDescription.
                localParticipant.getPeerConnection().setLocalDescription(
                                        new CustomSdpObserver("local set local"), sessionDescription);

                if (!isReconnect) {
                    websocket.publishVideo(sessionDescription);
                }
            }

            @Override
            public void onCreateFailure(String error) {
                // A failure is only logged; the call state is left unchanged.
                Logger.log("createOffer ERROR "+error);
            }
        }, mediaConstraints);
    }
   //endregion

    //region GetterSetters
    public String getId(){
        return id;
    }

    public String getToken(){
        return token;
    }

    public LocalParticipant getLocalParticipant() {
        return localParticipant;
    }

    public void setLocalParticipant(LocalParticipant localParticipant) {
        this.localParticipant = localParticipant;
    }

    public RemoteParticipant getRemoteParticipant(String connectionId) {
        return remoteParticipants.get(connectionId);
    }

    public PeerConnectionFactory getPeerConnectionFactory(){
        return peerConnectionFactory;
    }

    /**
     * Storing a participant whose connection id is already in the map replaces the earlier entry.
     */
    public void addRemoteParticipant(RemoteParticipant remoteParticipant) {
        remoteParticipants.put(remoteParticipant.getConnectionId(), remoteParticipant);
    }

    /**
     * Returns null for an unknown id. The participant's peer connection and view are left as they
     * are.
     */
    public RemoteParticipant removeRemoteParticipant(String connectionId) {
        return remoteParticipants.remove(connectionId);
    }

    public void leaveRoom() {
        if (websocket != null){
            websocket.leaveRoom();
        }
    }
    //endregion

    //region Dispose | Close
    public void leaveSession() {
        if (websocket != null) {
            websocket.setWebsocketCancelled(true);
            leaveRoom();
            websocket.disconnect();
        }

        // Requires setLocalParticipant to have been called, since there is no null check here.
        localParticipant.dispose();

        // The remote peer connections are closed and disposed before the factory that created them
        // is disposed.
        clearRemoteParticipantsViews();

        // Nulling the factory and the EGL base lets these checks skip them if leaveSession runs a
        // second time.
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
    }

    /**
     * Each remote connection is closed before it is disposed, and its view is taken off the
     * container when there is one. Clearing the map afterwards leaves getParticipantCount at 0.
     */
    public void clearRemoteParticipantsViews() {
        for (RemoteParticipant participantElem : remoteParticipants.values()) {
            if (participantElem.getPeerConnection() != null) {
                participantElem.getPeerConnection().close();
                participantElem.getPeerConnection().dispose();
            }
            if (views_container != null)
                views_container.removeView(participantElem.getView());
        }
        remoteParticipants.clear();
    }

    /**
     * Only tells the fragment about the participant; the map entry stays in place.
     */
    public void removeView(RemoteParticipant remoteParticipant) {
        if (callFragment != null)
            callFragment.onParticipantLeft(remoteParticipant);
    }
    //endregion

    /* ICE RECONNECTION -------------------------------------------------------------------- */

    public void reconnectStream() {
        Logger.log("reconnectStream");
    }

    /* LOCALPARTICIPANT VIDEO METHODS -------------------------------------------------------------------- */

    public void publishLocalVideo(boolean publishLocalVideo) {
        // Does nothing without a socket. Publishing resends the connection's current local
        // description, so createLocalOffer must have set it first, and it is skipped when the
        // socket reports video as already published.
        if (websocket != null) {
            if (publishLocalVideo) {
                if (!websocket.videoAlreadyPublished()) {
                    websocket.publishVideo(getLocalParticipant().getPeerConnection().getLocalDescription());
                }
            } else {
                websocket.unpublishVideo();
            }
        }
    }

    public void showLocalStream() {
        publishLocalVideo(true);
    }

    //region SetVideoAudio Listener
    public void publishLocalVideoListener(OnSessionDescriptionListener sessionDescriptionListener) {

    }

    /**
     * Only sends the camera state through the socket, and does nothing when there is none.
     */
    public void updateCameraOnOff(boolean enable) {
        if (websocket != null) {
            websocket.updateVideo(enable);
        }
    }

    /**
     * Same as updateCameraOnOff, but for the microphone state.
     */
    public void updateMicOnOff(boolean enable) {
        if (websocket != null) {
            websocket.updateAudio(enable);
        }
    }
    //endregion

    public CallStateEnum getState(){
        return callState;
    }

    /**
     * Every renderer is initialized on the shared EGL context, keeps its aspect ratio inside the
     * view, and is mirrored.
     */
    public SurfaceViewRenderer createRendererView(){
        SurfaceViewRenderer surfaceViewRenderer = new SurfaceViewRenderer(activity);
        if (rootEglBase == null)
            rootEglBase = EglBase.create();
        surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
        surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        surfaceViewRenderer.setMirror(true);
        return surfaceViewRenderer;
    }

    public void setupRemoteVideo(SurfaceViewRenderer rendererView){
        // Nothing happens unless the state is Connected. When it is, both the local video track
        // and one remote track feed the same renderer.
        if(callState == CallStateEnum.Connected){
            if(remoteParticipants != null && remoteParticipants.size() > 0){
                // HashMap values come in no fixed order, so when there are several remote
                // participants any one of them may be picked.
                RemoteParticipant remoteParticipant = (new ArrayList<>(remoteParticipants.values())).get(0);
                if(remoteParticipant != null){
                    if(remoteParticipant.getVideoTrack() != null) {
                        remoteParticipant.getVideoTrack().addSink(rendererView);
                    }
                }
            }

            getLocalParticipant().getVideoTrack().addSink(rendererView);
        }
    }

    public void setOnCallStateUpdate(OnCallStateChangeListener callStateChangeListener){
        this.callStateChangeListener = callStateChangeListener;
    }

    public void setCallState(CallStateEnum callState) {
        // The state is stored first, so a listener that calls getState during the callback sees
        // the new value.
        this.callState = callState;
        if(callStateChangeListener != null)
            callStateChangeListener.onStateChanged(callState);
    }

    public int getParticipantCount(){
        if(remoteParticipants == null)
            return 0;
        return remoteParticipants.size();
    }

    public long getStartTime() {
        return startTime;
    }

    public void sendTranscriptionSignal(String text, boolean isFinal) {
        Logger.log(TAG + "sendTranscriptionSignal: text: " + text);
        // The text goes to the server only while the local microphone is on.
        if (websocket != null && getLocalParticipant() != null && getLocalParticipant().isMicOn()) {
            websocket.sendAudioTranscription(text, isFinal);
        }
        // The fragment shows the text whatever the microphone state, and it reads the local
        // participant's name without a null check.
        if(callFragment != null){
            callFragment.addSpeechText(localParticipant.getMeName(), text, true);
        }
    }
}
