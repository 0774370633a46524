/*
 * Wraps LocalBroadcastManager. registerLocalReceiver is an instance method reached through the
 * shared object from getInstance. sendBroadcast is static and sends an Intent that carries only
 * its action, so receivers get no extras.
 */
package org.lanvalio.chaaps.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts through LocalBroadcastManager. Receivers registered here are removed with
 * ReceiverUtil.unregisterReceiver.
 */
public class LocalBroadcastUtil {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final LocalBroadcastUtil sInstance = new LocalBroadcastUtil();

    public static LocalBroadcastUtil getInstance() {
        return sInstance;
    }

    /**
     * One registration whose filter holds all the given actions.
     */
    public void registerLocalReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // With an empty actions array the filter holds no actions, so the receiver is registered
        // but matches nothing.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void sendBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
