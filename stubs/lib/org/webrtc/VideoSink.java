// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): something a video
// track is drawn to. The stand-in delivers no frames, so it has no frame callback.
package org.webrtc;

public interface VideoSink {
}
