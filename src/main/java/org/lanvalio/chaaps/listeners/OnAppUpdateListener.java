/*
 * Callback signalling that an app update is available.
 */
package org.lanvalio.chaaps.listeners;

public interface OnAppUpdateListener {
    void updateAvailable();
}
