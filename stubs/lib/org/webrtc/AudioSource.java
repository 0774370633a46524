// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the microphone
// source of an audio track. It records nothing.
package org.webrtc;

public class AudioSource {

    public void dispose() {
    }
}
