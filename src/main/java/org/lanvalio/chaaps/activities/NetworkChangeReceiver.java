/*
 * Forwards connectivity broadcasts to a single static listener, reporting true when either mobile
 * or Wi-Fi is connected. The listener is set through setOnNetworkConnectivityChangeListener, and a
 * later call replaces the earlier one. With no listener set, onReceive still calls
 * handleCallingModule.
 */
package org.lanvalio.chaaps.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import org.lanvalio.chaaps.listeners.OnNetworkConnectivityChangeListener;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so the listener outlives the receiver instances the system creates for each
     * broadcast.
     */
    private static OnNetworkConnectivityChangeListener networkConnectivityListener;
    private static Handler mNetworkHandler = new Handler();

    public static void setOnNetworkConnectivityChangeListener(OnNetworkConnectivityChangeListener connectivityListener) {
        networkConnectivityListener = connectivityListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast reports the current connectivity to the listener. Exceptions are logged
        // so the receiver never throws.
        try {
            if (networkConnectivityListener != null) {
                // For example, with Wi-Fi on and mobile data off the listener gets true.
                networkConnectivityListener.onNetworkStateChanged(
                        NetworkUtil.isMobileConnected(context) || NetworkUtil.isWifiConnected(context)
                );
            }

            handleCallingModule(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void handleCallingModule(Context context) {
        if (!NetworkUtil.isMobileConnected(context)) {
            NetworkUtil.isWifiConnected(context);
        }
    }

}
