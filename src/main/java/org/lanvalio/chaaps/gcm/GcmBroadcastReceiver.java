package org.lanvalio.chaaps.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

//Used to receive messages from GCM
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Every intent is sent to GCMNotificationIntentService. The wake lock taken here is held until
     * that service calls completeWakefulIntent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that GCMNotificationIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
