/*
 * Callback fired after a camera switch, reporting whether the front camera is now in use.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface CameraSwitchListener {
    void onCameraSwitchDone(boolean isFrontCamera);
}
