/*
 * Callback reporting network connectivity as connected or not.
 */
package org.lanvalio.chaaps.listeners;

public interface OnNetworkConnectivityChangeListener {
    void onNetworkStateChanged(boolean isConnected);
}
