// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): the texture a
// camera draws into. Nothing is drawn here.
package org.webrtc;

public class SurfaceTextureHelper {

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
