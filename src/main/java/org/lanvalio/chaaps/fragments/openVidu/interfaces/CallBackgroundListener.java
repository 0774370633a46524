/*
 * Callback that tells a listener whether the call is now in the background.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface CallBackgroundListener {
    void onCallIsInBackground(boolean show);
}
