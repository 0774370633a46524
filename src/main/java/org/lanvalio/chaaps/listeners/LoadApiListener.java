/*
 * Callback reporting whether API data was loaded.
 */
package org.lanvalio.chaaps.listeners;

public interface LoadApiListener {
    void onLoadData(boolean isDataLoaded);
}
