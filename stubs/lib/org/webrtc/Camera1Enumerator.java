// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): lists the cameras.
// The stand-in device has one front and one back camera.
package org.webrtc;

public class Camera1Enumerator {
    static final String FRONT_CAMERA = "Camera 1, Facing front";
    static final String BACK_CAMERA = "Camera 0, Facing back";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    public String[] getDeviceNames() {
        return new String[]{BACK_CAMERA, FRONT_CAMERA};
    }

    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer(deviceName);
    }
}
