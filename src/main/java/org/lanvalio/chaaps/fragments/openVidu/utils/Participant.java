package org.lanvalio.chaaps.fragments.openVidu.utils;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

/**
 * One member of the call: its connection id on the signalling server, its display name, its own
 * peer connection and the video track shown for it.
 */
public class Participant {

    protected String connectionId;
    protected String participantName;
    protected Session session;
    /**
     * Remote ICE candidates that arrived while the peer connection could not take them yet.
     */
    protected List<IceCandidate> iceCandidateList = new ArrayList<>();
    protected PeerConnection peerConnection;
    protected VideoTrack videoTrack;

    public Participant(String connectionId, String participantName, Session session) {
        this.connectionId = connectionId;
        this.participantName = participantName;
        this.session = session;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getParticipantName() {
        return participantName;
    }

    public List<IceCandidate> getIceCandidateList() {
        return iceCandidateList;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public VideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public void dispose() {
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
    }
}
