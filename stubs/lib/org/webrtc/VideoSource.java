// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the source of a
// video track that a capturer feeds. No frames flow, so there is nothing to pass on.
package org.webrtc;

public class VideoSource {

    public CapturerObserver getCapturerObserver() {
        return new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }
        };
    }

    public void dispose() {
    }
}
