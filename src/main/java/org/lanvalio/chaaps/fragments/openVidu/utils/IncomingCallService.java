/*
 * Rings for an incoming call as a foreground service. Each start cancels any earlier ringing, then
 * posts a high-priority call notification with Reject and Accept actions plus a full-screen intent
 * into MainActivity, plays the default ringtone and schedules a timeout. The timeout and a replay
 * task run on Timer threads and share the ringtone field with stopRingtone under the service's
 * lock. When the ring time runs out the service removes the notification, broadcasts locally that
 * the call was ignored and stops itself; onDestroy cancels both timers and any ringing left.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;
import java.util.TimerTask;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.util.Logger;

public class IncomingCallService extends Service {
    public static String TAG = "IncomingCallService::: ";
    /**
     * Shared by notify, startForeground and cancel, so all three act on one notification.
     */
    private static final int NOTIFICATION_CALL_ID = 200;
    private static IncomingCallService instance;

    public static IncomingCallService getInstance() {
        return instance;
    }

    public IncomingCallService() {
        instance = this;
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Fires once after the ring time to treat the call as ignored; replaced on every start.
     */
    Timer cancellationTimer;
    private Handler handler = new Handler();
    /**
     * Checks every second whether the ringtone has stopped and plays it again.
     */
    private Timer mRingtoneTimer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start clears the earlier timers and ringtone first, so only the newest call
        // rings and only its timeout runs.
        if (cancellationTimer != null) cancellationTimer.cancel();
        if (mRingtoneTimer != null) mRingtoneTimer.cancel();
        stopRingtone();
        cancellationTimer = new Timer();

        String callFrom = intent.getStringExtra("call_from");
        String sessionId = intent.getStringExtra("extra_session_id");
        // Ring time is in seconds and defaults to 10; it is multiplied by 1000 for the timer, so
        // 10 gives 10000 ms.
        int ringTime = intent.getIntExtra("extra_ring_time", 10);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "";
        // The channel has no sound because the ringtone is played directly below; high importance
        // lets the notification pop up over other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "org.doctome.telemed.call";
            String channelName = ".call";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableLights(true);
            mChannel.setShowBadge(true);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // The accept and full-screen intents carry the same call extras but different actions, so
        // they stay separate PendingIntents although both use request code 0.
        PendingIntent pendingIntentAccept = callAcceptPendingIntent(this, callFrom, OpenVidManager.getInstance().getVezoId(), OpenVidManager.getInstance().getVisitKey(), sessionId);
        PendingIntent pendingIntentDecline = makePendingIntent("incoming_call_decline");
        PendingIntent incomingCallIntent = callIncomingIntent(this, callFrom, OpenVidManager.getInstance().getVezoId(), OpenVidManager.getInstance().getVisitKey(), sessionId);
        // DEFAULT_ALL with DEFAULT_SOUND masked out keeps the default vibration and lights but no
        // notification sound, matching the silent channel on versions before O.
        builder.setSmallIcon(R.drawable.ic_call_notification).
                setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_call_notification)).
                setColor(getColor(R.color.colorPrimary)).
                setContentTitle("Incoming Call from " + callFrom).
                setStyle(new NotificationCompat.DecoratedCustomViewStyle()).
                setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND).
                setCategory(Notification.CATEGORY_CALL).
                setSound(null).
                setFullScreenIntent(incomingCallIntent, true).
                addAction(R.drawable.ic_hangup, CallingUtil.getActionText(this, "Reject", R.color.rejected_color_red), pendingIntentDecline).
                addAction(R.drawable.voice_call_normal, CallingUtil.getActionText(this, "Accept", R.color.accepted_color_green), pendingIntentAccept).
                setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationPanel.wakeUPScreen(this);
        notificationManager.notify(NOTIFICATION_CALL_ID, builder.build());

        Logger.log(TAG + "ring time: " + ringTime);
        // Runs on the Timer thread after ringTime seconds: stops ringing, removes the
        // notification, tells listeners through action_incoming_call_ignored, then stops the
        // service.
        cancellationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.log(TAG + "cancelling notification");
                stopRingtone();
                notificationManager.cancel(NOTIFICATION_CALL_ID);
                LocalBroadcastManager.getInstance(IncomingCallService.this).sendBroadcast(new Intent("action_incoming_call_ignored"));
                closeService();
            }
        }, ringTime * 1000);
        try {
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtonePlaying = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUri);
            // Gives the ringtone voice-communication usage, with STREAM_RING as the legacy stream
            // type for older audio paths.
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setLegacyStreamType(AudioManager.STREAM_RING).build();
            ringtonePlaying.setAudioAttributes(audioAttributes);
            ringtonePlaying.play();

            // Restart the ringtone whenever it stops while the call is still ringing
            mRingtoneTimer = new Timer();
            // Starts one second in and repeats every second; it locks the service so it never
            // calls play on a ringtone that stopRingtone is clearing.
            mRingtoneTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        synchronized (IncomingCallService.this) {
                            if (ringtonePlaying != null && !ringtonePlaying.isPlaying()) {
                                ringtonePlaying.play();
                            }
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }, 1000, 1000);
        } catch (Exception e) {
            // Ringtone errors are only logged so the foreground start below still happens.
            Logger.logException(e);
        }
        // Runs after notify with the same ID and builder, so it promotes the service without
        // posting a second notification.
        startForeground(NOTIFICATION_CALL_ID, builder.build());
        return START_NOT_STICKY;
    }

    private Ringtone ringtonePlaying;

    private void stopRingtone() {
        // Locking the service keeps the replay task from calling play between stop and the field
        // being cleared.
        synchronized (this) {
            if (ringtonePlaying != null) {
                ringtonePlaying.stop();
                ringtonePlaying = null;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(TAG + "onCreate ::");
    }

    public PendingIntent makePendingIntent(String action) {
        Intent intent = new Intent(this, CallNotifIntentReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled before the ringtone stops so the replay task cannot restart it
        // after teardown.
        if (cancellationTimer != null) cancellationTimer.cancel();
        if (mRingtoneTimer != null) {
            mRingtoneTimer.cancel();
        }
        stopCallingDialog();
        super.onDestroy();
    }

    private void stopCallingDialog() {
        stopRingtone();
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_CALL_ID);
        }
    }

    public void closeService() {
        stopSelf();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP delivers the intent to an existing MainActivity through
     * onNewIntent instead of creating a new copy; FLAG_UPDATE_CURRENT replaces the extras for each
     * new call.
     */
    public PendingIntent callAcceptPendingIntent(Context context, String callFrom, String vezoId, String visitId, String sessionId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_vezo_call");
        intent.putExtra(FloatingVoipService.EXTRA_FROM_INCOMING_CALL, true);
        intent.putExtra("call_from", callFrom);
        intent.putExtra("call_vezo_id", vezoId);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("call_visit_id", visitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Used as the full-screen intent; NEW_TASK allows the launch from outside an activity, and
     * FLAG_UPDATE_CURRENT refreshes the extras for each new call.
     */
    public PendingIntent callIncomingIntent(Context context, String callFrom, String vezoId, String visitId, String sessionId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("action_vezo_call_incoming");
        intent.putExtra(FloatingVoipService.EXTRA_FROM_INCOMING_CALL, true);
        intent.putExtra("call_from", callFrom);
        intent.putExtra("call_vezo_id", vezoId);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("call_visit_id", visitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
