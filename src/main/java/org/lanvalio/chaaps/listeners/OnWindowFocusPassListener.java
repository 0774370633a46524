/*
 * Callback forwarding window focus changes.
 */
package org.lanvalio.chaaps.listeners;

public interface OnWindowFocusPassListener {
    void onWindowFocusChanged(boolean hasFocus);
}
