// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): a camera capturer.
// It keeps which camera is used and whether it runs; it produces no frames.
package org.webrtc;

import android.content.Context;

public class CameraVideoCapturer {

    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private String deviceName;
    private CapturerObserver capturerObserver;

    CameraVideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    public void startCapture(int width, int height, int framerate) {
        capturerObserver.onCapturerStarted(true);
    }

    public void stopCapture() throws InterruptedException {
        capturerObserver.onCapturerStopped();
    }

    /**
     * Turns to the other camera of the two.
     */
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        deviceName = Camera1Enumerator.FRONT_CAMERA.equals(deviceName) ? Camera1Enumerator.BACK_CAMERA : Camera1Enumerator.FRONT_CAMERA;
        switchEventsHandler.onCameraSwitchDone(Camera1Enumerator.FRONT_CAMERA.equals(deviceName));
    }

    public void dispose() {
    }
}
