/*
 * Static helpers for the app's notifications: they cancel notifications by fixed integer IDs, play
 * a packaged push sound or the default ringtone, create a silent channel on Android O and later,
 * and build a preset NotificationCompat.Builder. The constants are IDs and payload key strings
 * shared with callers. Callers create the channel with setForOreo before posting on it, then pass
 * the same channel id to getNotifyBuilder.
 */
package org.lanvalio.chaaps.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.doctome.telemed.R;

public class NotificationHelper {

    public static final String QB_NOTIFICATION_TYPE_SELF = "QbNotificationTypeSelf";
    public static final String ACTION_AUDIO_CALL = "com.quickblox.qmunicate.AUDIO_CALL";
    public static final String ACTION_VIDEO_CALL = "com.quickblox.qmunicate.VIDEO_CALL";
    /**
     * Notification IDs passed to NotificationManager.cancel. Each kind must keep a distinct value,
     * or cancelling one removes another.
     */
    public static final int APP_NOTIFICATION_ID = 1000;
    public static final int CHAT_NOTIFICATION_ID = 1800;
    public static final int NOTIF_NETWORK_ID = 1002;
    public static final int NOTIF_ONGOING_CALL_ID = 2000;
    public static final int TWILIO_NOTIF_ONGOING_CALL_ID = 2009;
    public static final String APP_NOTIFICATION_TYPE = "LiveNotificationType";
    public static final String QB_NOTIFICATION_TYPE_ALL = "qbNotificationTypeForALL";
    public static final String QB_NOTIFICATION_TYPE = "qbNotificationType";
    /**
     * Plain static fields rather than final constants, so reads return whatever value was last
     * assigned.
     */
    public static String QB_NOTIFICATION_TYPE_CALL = "qbNotificationTypeCall";
    public static String QB_NOTIFICATION_TYPE_MISS_CALL = "qbNotificationTypeMissCall";
    public static String QB_CALL_IN_PROGRESS = "qbNotificationTypeCallInProgress";
    public static String TWILIO_CALL_IN_PROGRESS = "twilioNotificationTypeCallInProgress";

    // NOTIFICATION PARAMS
    public static final String DIALOG_ID = "dialog_id";
    public static final String MESSAGE = "message";
    public static final String USER_ID = "user_id";
    public static final String TIME_STAMP = "timestamp";
    public static final String CALL_TYPE = "call";

    /**
     * clear All Notifications rung or pending in notification bar
     *
     * @param context Context
     */
    public static void clearAllNotifications(Context context) {
        // clearCallNotification also cancels the app and chat IDs, so those two get cancelled
        // twice. Cancelling an ID that is not showing has no effect.
        clearAppNotification(context);
        clearCallNotification(context);
        clearChatNotification(context);
    }

    public static void clearAppNotification(Context context) {
        // Any failure, including a null service, is swallowed without logging.
        try {
            if (context != null) {
                getNotificationService(context).cancel(APP_NOTIFICATION_ID);
            }
        } catch (Exception e) {
        }
    }

    public static void clearCallNotification(Context context) {
        try {
            if (context != null) {
                // Cancels the ongoing-call IDs plus the app and chat IDs in one pass.
                NotificationManager manager = getNotificationService(context);
                if (manager != null) {
                    manager.cancel(NOTIF_ONGOING_CALL_ID);
                    manager.cancel(APP_NOTIFICATION_ID);
                    manager.cancel(CHAT_NOTIFICATION_ID);
                    manager.cancel(TWILIO_NOTIF_ONGOING_CALL_ID);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void clearChatNotification(Context context) {
        try {
            if (context != null) {
                getNotificationService(context).cancel(CHAT_NOTIFICATION_ID);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Performs no null check, unlike getNotificationManager. A null context throws here.
     */
    public static NotificationManager getNotificationService(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void playNotificationSound(Context context) {
        try {
            // Plays the packaged push sound once. A null Ringtone or a failed play is caught and
            // logged.
            Ringtone ringtone = RingtoneManager.getRingtone(context, getSoundUri(context));
            ringtone.play();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static void playCallSound(Context context) {
        try {
            // Uses the device's default ringtone rather than the packaged sound.
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringtone.play();
        } catch (Exception e) {
            Logger.log(e);
        }
    }


    /**
     * Does nothing below API 26. On newer versions it registers the channel named after the app
     * string, at default importance.
     */
    public static void setForOreo(Context context, NotificationManager mNotificationManager, String CHANNEL_NORMAL) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NORMAL, context.getString(R.string.app_name), importance);
            // The channel carries no sound, so audible alerts come from playNotificationSound or
            // playCallSound.
            notificationChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static Uri getSoundUri(Context context) {
        // Raw resource id of the push sound
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/2131820544");
    }

    /**
     * The returned builder is not posted. The caller still needs a NotificationManager and an ID
     * to notify with it.
     */
    public static NotificationCompat.Builder getNotifyBuilder(Context context, PendingIntent contentIntent, String title, String subTitle, String CHANNEL_NORMAL) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_NORMAL)
                .setSmallIcon(NotificationUtil.getNotificationIcon())
                .setContentTitle(title);
        // The content text is only set when the subtitle passes the validity check, so a blank
        // subtitle shows the title alone.
        if (TextUtils.isValidValues(subTitle)) {
            mBuilder.setContentText(subTitle);
        }

        mBuilder.setColor(ColorUtil.getColor(context, R.color.icon_color));
        // The vibration pattern waits 1000 ms and then vibrates for 1000 ms. Auto-cancel removes
        // the notification when it is tapped.
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setVibrate(new long[]{1000, 1000})
                .setWhen(System.currentTimeMillis())
                .setChannelId(CHANNEL_NORMAL)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        return mBuilder;
    }

    /**
     * Null-safe variant of getNotificationService. Callers must handle a null result.
     */
    public static NotificationManager getNotificationManager(Context context) {
        if (context == null) {
            return null;
        } else {
            return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Channel id is the app notification ID as text, "1000".
     */
    public static String getChannel() {
        return "" + NotificationHelper.APP_NOTIFICATION_ID;
    }

    public static int getId() {
        return APP_NOTIFICATION_ID;
    }
}
