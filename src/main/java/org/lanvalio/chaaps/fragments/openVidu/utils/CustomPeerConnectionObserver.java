/*
 * Every callback shown writes one log line made of the prefixed tag, the event name and its value.
 * Subclasses that call super keep that line and add their own handling.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import org.lanvalio.chaaps.util.Logger;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Peer connection observer that only logs each event under its tag; Session overrides the events
 * it acts on.
 */
public class CustomPeerConnectionObserver implements PeerConnection.Observer {

    private final String logTag;

    public CustomPeerConnectionObserver(String logTag) {
        // The prefix is built once. For example, the tag "local" gives lines that start with
        // "CustomPeerConnectionObserver::: local onIceCandidate".
        this.logTag = "CustomPeerConnectionObserver::: " + logTag + " ";
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        Logger.log(logTag + "onSignalingChange " + signalingState);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        Logger.log(logTag + "onIceGatheringChange " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Logger.log(logTag + "onIceCandidate " + iceCandidate);
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // Only the kind of the new track, such as audio or video, is logged, not the streams.
        Logger.log(logTag + "onAddTrack " + rtpReceiver.track().kind());
    }
}
