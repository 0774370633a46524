/*
 * Static helpers for call notifications: one removes a posted notification by its id, the other
 * briefly switches the screen on.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class NotificationPanel {
    private static RemoteViews remoteView;
    private static Context parent;
    private static NotificationManager nManager;
    static PendingIntent btnMic, btnSpeaker, btnCamera;
    static Intent cameraChange, micMute, speakerMute;
    private NotificationCompat.Builder nBuilder;

    public static void notificationCancel(Context context, int NOTIFICATION_ID) {
        // A null context makes the call a silent no-op rather than a crash.
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancel is skipped when no manager is available.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public static void wakeUPScreen(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, not just keep it
            // on.
            PowerManager.WakeLock wl = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            if (wl != null) {
                // The 15000 ms timeout (15 seconds) makes the lock release itself, since no
                // release call follows.
                wl.acquire(15000);
            }
        }
    }

}
