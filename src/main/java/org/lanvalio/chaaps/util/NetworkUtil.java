package org.lanvalio.chaaps.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import org.lanvalio.chaaps.activities.NetworkChangeReceiver;
import org.lanvalio.chaaps.listeners.OnNetworkConnectivityChangeListener;

/**
 * Connectivity checks and the "no internet" dialog.
 */
public class NetworkUtil {

    private static final String NO_INTERNET_TITLE = "No Internet";
    private static final String NO_INTERNET_MSG = "Please check your internet connection and try again.";

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isInternetConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Shown only when the context is an activity; any other context just logs.
     */
    public static void internetFailedDialog(Context context) {
        if (context instanceof FragmentActivity) {
            showStatusDialog((FragmentActivity) context, NO_INTERNET_TITLE, NO_INTERNET_MSG, true);
        } else {
            Logger.log(NO_INTERNET_MSG);
        }
    }

    /**
     * The listener hears every connectivity change that NetworkChangeReceiver gets. There is one
     * listener at a time, so this replaces the previous one.
     */
    public static void setNetworkListener(FragmentActivity activity, OnNetworkConnectivityChangeListener listener) {
        NetworkChangeReceiver.setOnNetworkConnectivityChangeListener(listener);
    }

    /**
     * An OK-only dialog, built on the UI thread so any thread may call this.
     */
    public static void showStatusDialog(FragmentActivity activity, String title, String msg, boolean isCancelable) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> DialogUtil.showCustomConformationDialog(activity, DialogUtil.OK, "",
                title, msg, isCancelable, null));
    }
}
