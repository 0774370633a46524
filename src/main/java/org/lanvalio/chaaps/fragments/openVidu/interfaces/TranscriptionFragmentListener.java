/*
 * Callback that reports transcription text together with a flag saying whether transcription has
 * started.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface TranscriptionFragmentListener {
    void onTranscribed(boolean transcriptionStart, String transcription);
}
