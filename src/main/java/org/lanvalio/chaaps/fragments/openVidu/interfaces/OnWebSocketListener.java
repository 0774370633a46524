/*
 * Callback contract for web socket lifecycle and error events. Every method takes no arguments, so
 * a receiver learns only which event happened and gets none of its details.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface OnWebSocketListener {
    void handleCallbackError();

    void onConnectError();

    void onUnexpectedError();

    void onError();

    void onStateChanged();

    void onMessageError();

    void onFrame();

    void onFrameError();

    void onConnected();

    void onDisconnected();
}
