// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): renderer settings.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_BALANCED
    }
}
