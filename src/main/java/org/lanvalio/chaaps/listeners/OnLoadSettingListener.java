/*
 * Callback for settings loading, with separate success and error methods.
 */
package org.lanvalio.chaaps.listeners;

public interface OnLoadSettingListener {
    void onLoadSuccess();
    void onError();
}
