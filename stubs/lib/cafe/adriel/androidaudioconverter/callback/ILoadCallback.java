// Stand-in for AndroidAudioConverter (cafe.adriel), not served here: result of loading the
// converter.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
