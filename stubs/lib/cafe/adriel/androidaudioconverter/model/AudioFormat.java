// Stand-in for AndroidAudioConverter (cafe.adriel), not served here: the target formats, each
// with its file extension.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    WAV;

    public String getFormat() {
        return name().toLowerCase();
    }
}
