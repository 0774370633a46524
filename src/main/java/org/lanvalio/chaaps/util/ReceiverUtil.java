package org.lanvalio.chaaps.util;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Uses LocalBroadcastManager, so only broadcasts sent through it inside this process arrive;
 * unregister with the same activity.
 */
public class ReceiverUtil {

    /**
     * Registers broadcast receiver for given receiver receive action intent
     *
     * @param activity - activity
     * @param receiver - broadcast receiver
     * @param action   - action for comparison with which the broadcast will be received
     */
    public static void registerReceiver(FragmentActivity activity,
                                        BroadcastReceiver receiver,
                                        String action) {
        if (activity != null && receiver != null) {
            // A null activity or receiver makes this a no-op.
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Removes the receiver from the given activity.
     *
     * @param activity - activity to which the receiver want to be removed
     * @param receiver - receiver which will be removed
     */

    public static void unregisterReceiver(FragmentActivity activity, BroadcastReceiver receiver) {
        if (activity != null && receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
    }

    /**
     * Checks if the intent action matches the given action, ignoring case.
     *
     * @param intent - intent
     * @param actISLogin - action to compare with
     * @return true if the intent action matches the given action
     */
    public static boolean isIntentActExist(Intent intent, String actISLogin) {
        // False for a null intent, a null action or a null actISLogin, since
        // equalsIgnoreCase(null) is false.
        return intent != null
                && intent.getAction() != null
                && intent.getAction().
                equalsIgnoreCase(actISLogin);
    }
}
