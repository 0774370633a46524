/*
 * Callback signalled once a session is reported valid; it carries no data.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface OnSessionDescriptionListener {
    void onSessionValid();
}
