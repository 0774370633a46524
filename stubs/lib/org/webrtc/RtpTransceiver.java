// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): one media section
// of a peer connection, with its kind, the local track it sends and its direction.
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV,
        SEND_ONLY,
        RECV_ONLY,
        INACTIVE
    }

    final MediaStreamTrack track;
    RtpTransceiverDirection direction = RtpTransceiverDirection.SEND_RECV;

    RtpTransceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }
}
