/*
 * Callback invoked once data has loaded successfully.
 */
package org.lanvalio.chaaps.listeners;

public interface OnLoadDataListener {
    void onLoadSuccess();
}
