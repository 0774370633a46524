/*
 * Forwards every broadcast it receives, as the same intent, onto the app's in-process
 * LocalBroadcastManager bus.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationIntentReceiver extends BroadcastReceiver {
    public NotificationIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is passed on unchanged, so local receivers can match it on the same action
        // and extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
