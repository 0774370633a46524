/*
 * Callback contract for call controls: a change of audio output device, ending the call, and
 * toggling the microphone.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

import org.lanvalio.chaaps.util.testAudio.AppRTCAudioManager;

public interface CallEventsFragmentListener {
    void onAudioSrcChange(AppRTCAudioManager.AudioDevice device);

    void onCallEnd();

    void onMicToggle();
}
