// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the callbacks of an
// offer or answer being made, or a description being set.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
