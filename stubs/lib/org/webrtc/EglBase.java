// Stand-in for the WebRTC Android SDK (not usable here: it loads native code): an EGL context that
// renderers and capturers share. There is no GL work here.
package org.webrtc;

public class EglBase {

    public interface Context {
    }

    private final Context eglBaseContext = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return eglBaseContext;
    }

    public void release() {
    }
}
