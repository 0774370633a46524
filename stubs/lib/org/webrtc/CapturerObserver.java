// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): told when a
// capturer starts and stops.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
