package org.lanvalio.chaaps.gcm;

import android.app.IntentService;
import android.content.Intent;

//Receives intents started by GcmBroadcastReceiver.
public class GCMNotificationIntentService extends IntentService {
	
	public GCMNotificationIntentService() {
        // The name only labels the IntentService worker thread.
        super("GcmIntentService");
    }
	
	/**
	 * Releases the wake lock held by GcmBroadcastReceiver for this intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
}
