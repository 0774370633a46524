/*
 * Keeps an ongoing call alive as a foreground service and mirrors it in a custom notification.
 * onCreate builds a Session from the static callFragment, the stored token and the call engine's
 * view container, opens a CustomWebSocket for it, and wires call-state, background and mic/audio
 * callbacks back into the notification. onStartCommand, which Android runs after onCreate, builds
 * that notification with mic, hang-up and speaker buttons that broadcast to
 * NotificationIntentReceiver. When the session reports Idle the service stops itself, and
 * onDestroy shuts down transcription and clears the shared static state so a later start begins
 * fresh.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.CallEventsFragmentListener;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.TranscriptionFragmentListener;
import org.lanvalio.chaaps.models.TokenModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.testAudio.AppRTCAudioManager;
import org.webrtc.SurfaceViewRenderer;

public class FloatingVoipService extends Service {
    public static String TAG = "FloatingVoipService::: ";
    /**
     * Set by the constructor so other classes can reach the running service through getInstance.
     */
    private static FloatingVoipService instance;
    /**
     * Used for both startForeground and later notify calls, so each update replaces the same
     * notification rather than posting a new one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Extra key that IncomingCallService sets to true on the intents that open MainActivity from
     * an incoming-call notification.
     */
    public static final String EXTRA_FROM_INCOMING_CALL = "from_incoming_call";

    private Handler handler = new Handler();

    public static FloatingVoipService getInstance() {
        return instance;
    }

    public FloatingVoipService() {
        instance = this;
    }

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;


    /**
     * Static guard so the session setup in onCreate runs once per service lifetime; onDestroy
     * resets it.
     */
    private static boolean isStarted = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Built in onStartCommand and reused for every later update; code that touches it checks for
     * null because callbacks wired in onCreate may fire before it exists.
     */
    RemoteViews notificationLayout;

    private Intent resumeActivityIntent;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Opens MainActivity when the notification body is tapped; FLAG_ACTIVITY_NEW_TASK is
        // needed to start an activity from a service context.
        resumeActivityIntent = new Intent(this, MainActivity.class);
        resumeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resumeAppIntent = PendingIntent.getActivity(this, 0, resumeActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "";
        // Channels exist only from Android O; there a low-importance channel, which plays no
        // sound, is registered before the builder uses its ID, and registering an existing channel
        // again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = "org.doctome.telemed.voip";
            String channelName = "voip";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(chan);
        }
        builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationLayout = new RemoteViews(getPackageName(), R.layout.notificiation_call_layout);
        // The caller's host name is read from OpenVidManager at start time and is not refreshed
        // later.
        String callText = "In call with " + OpenVidManager.getInstance().getCallerHostName();
        notificationLayout.setTextViewText(R.id.tv_session_notif, callText);
        setClicksForCallBtns();

        builder.setSmallIcon(R.drawable.ic_call_notification)
                .setColor(getColor(R.color.colorPrimary))
                .setCustomContentView(notificationLayout)
                .setContentIntent(resumeAppIntent)
                .setOngoing(true)
                .build();


        // Promotes the service to foreground with the same ID later passed to notify;
        // START_NOT_STICKY means Android does not recreate the service if it is killed.
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    /**
     * Each button gets its own broadcast PendingIntent; they share request code 0 but differ by
     * action, so Android keeps them apart.
     */
    private void setClicksForCallBtns() {

        if (notificationLayout != null) {
            PendingIntent muteUnMuteIntent = makePendingIntent("toggle_mic");
            notificationLayout.setOnClickPendingIntent(R.id.img_mic_notif, muteUnMuteIntent);
            PendingIntent endCallIntent = makePendingIntent("end_call");
            notificationLayout.setOnClickPendingIntent(R.id.img_call_end_notif, endCallIntent);
            PendingIntent changeSpeakerIntent = makePendingIntent("change_speaker");
            notificationLayout.setOnClickPendingIntent(R.id.img_speaker_notif, changeSpeakerIntent);

        }


    }


    Session session;

    /**
     * Set by the caller before the service starts: onCreate reads it to build the session and
     * skips all setup when it is null.
     */
    public static CallFragment callFragment;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.log(TAG + "onCreate");
        // A second onCreate while already started does nothing, which avoids opening a second
        // session and websocket.
        if (isStarted) {
            return;
        } else {
            isStarted = true;
        }
        if (callFragment == null) {
            return;
        }
        DocToMeApplication.prefs.setUserInCall(true);
        String sessionToken = TokenModel.getInstance().getToken();
        session = new Session(OpenVidManager.getInstance().getSessionId(), sessionToken, OpenViduCallEngine.Instance().getViewContainer(), getApplicationContext(), callFragment);
        // Registering the session with OpenViduCallEngine lets other code, such as
        // refreshCallDurationInfo, reach it through getCurrentSession.
        OpenViduCallEngine.Instance().setCurrentCallSession(session);
        Logger.log(TAG + "onCreate session created");


        // Connected starts captioning and, 400 ms later, the notification chronometer; Idle stops
        // the service, which then runs onDestroy.
        session.setOnCallStateUpdate(newState -> {
            Logger.log(TAG + "onStartCommand showFloatingWindow onStateChanged:" + String.valueOf(newState));
            switch (newState) {
                case Connected:
                    Logger.log(TAG + "setOnCallStateUpdate: Connected");
                    // Captions: final transcriptions of the microphone are sent as signals.
                    OpenVidManager.getInstance().initMicService(callFragment.getActivity());
                    OpenVidManager.getInstance().setTranscriptionListener(mTranscriptionListener);
                    OpenVidManager.getInstance().setMicrophoneHelper();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CallFragment callFragment = FloatingVoipService.callFragment;

                            if (notificationLayout != null) {
                                Logger.log(TAG + "starting chronometer");

                                // The chronometer base uses the elapsedRealtime clock, so a
                                // session start time makes it count from the real call start,
                                // while the fallback starts it at zero from now.
                                long initTime = 0;
                                if (session != null) {
                                    initTime = session.getStartTime();
                                } else {
                                    initTime = SystemClock.elapsedRealtime();
                                }
                                notificationLayout.setChronometer(R.id.chronometer_call_notif, initTime, null, true);
                                notifyNotification();
                            }
                        }
                    }, 400);

                    break;
                case Idle:
                    hideFloatBox();
                    break;
            }
        });

        // The server URL is the part of the token before the first '?', so a token of the form A?B
        // connects the websocket to A; the token is expected to contain '?'.
        int endIndex = sessionToken.indexOf("?");
        String serverUrl = sessionToken.substring(0, endIndex);
        CustomWebSocket webSocket = new CustomWebSocket(session, serverUrl, callFragment);
        webSocket.execute();
        session.setWebSocket(webSocket);
        Logger.log(TAG + "onCreate websocket set");

        // Runs only after the websocket is attached, so the fragment sees a session that is fully
        // wired.
        if (callFragment != null) {
            callFragment.afterSessionCreated();
        }

        // When the app goes to the background the local camera is switched off; errors there are
        // only logged so the call continues.
        callFragment.callBackgroundListener = inBackground -> {
            try {
                if (inBackground) {
                    if (session != null) {
                        session.getLocalParticipant().setCameraOnOff(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        };


        // Keeps the notification's mic and speaker icons in step with changes made on the call
        // screen.
        callFragment.callEventsFragmentListener = new CallEventsFragmentListener() {
            @Override
            public void onCallEnd() {

            }

            @Override
            public void onMicToggle() {
                if (session == null || session.getLocalParticipant() == null) return;
                updateMicImage(session.getLocalParticipant().isMicOn());
            }

            @Override
            public void onAudioSrcChange(AppRTCAudioManager.AudioDevice device) {
                updateNotifBtnImage(R.id.img_speaker_notif, device.getResId());
            }
        };
    }

    private void shutdownSpeechTranscription() {
        OpenVidManager.getInstance().stopSpeechService();
        OpenVidManager.getInstance().setTranscriptionListener(null);
    }

    /**
     * Only final transcription results are sent to the session as signals; partial results are
     * dropped.
     */
    TranscriptionFragmentListener mTranscriptionListener = (isFinal, text) -> {
        if (isFinal) {
            if (session != null) {
                session.sendTranscriptionSignal(text, isFinal);
            }
        }
    };


    /**
     * Edits to notificationLayout only show once the notification is posted again, so this
     * re-posts the builder under the same ID.
     */
    final void notifyNotification() {

        if (notificationManager != null && builder != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            Logger.log(TAG + "notifyNotification");
        }
    }

    private void updateMicImage(boolean isActive) {
        int micImg = CallingUtil.getMicImage(isActive);
        updateNotifBtnImage(R.id.img_mic_notif, micImg);

    }

    private void updateNotifBtnImage(int imgId, int imgResId) {

        if (notificationLayout != null) {
            notificationLayout.setImageViewResource(imgId, imgResId);
            notifyNotification();
        }
    }

    /**
     * With flags 0 an existing PendingIntent with the same target and action is reused as is.
     */
    public PendingIntent makePendingIntent(String action) {
        Intent intent = new Intent(this, NotificationIntentReceiver.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    @Override
    public void onDestroy() {
        // Resetting the guard and clearing the static fragment lets a later start run the full
        // setup again.
        isStarted = false;
        shutdownSpeechTranscription();
        if (surfaceView != null) {
            surfaceView.release();
        }
        callFragment = null;
        session = null;
        DocToMeApplication.prefs.setUserInCall(false);
        super.onDestroy();
    }

    private SurfaceViewRenderer surfaceView;

    public void hideFloatBox() {
        stopSelf();
    }

    private void clickToResume() {
        startActivity(resumeActivityIntent);
    }

    /**
     * Shows elapsed call time and re-posts itself every second; a start time of -1 means the call
     * has not started yet. For 3725 seconds it shows 1:02:05, for 125 seconds 02:05.
     */
    private void refreshCallDurationInfo(TextView textView) {

        Session session = OpenViduCallEngine.Instance().getCurrentSession();
        if (session == null) return;
        long startTime = session.getStartTime();
        if (startTime == -1) {
            textView.setText("Initializing...");
        } else {
            long time = (SystemClock.elapsedRealtime() - startTime) / 1000;
            if (time >= 3600) {
                textView.setText(String.format("%d:%02d:%02d", time / 3600,
                        (time % 3600) / 60, (time % 60)));
            } else {
                textView.setText(String.format("%02d:%02d", (time % 3600) / 60, (time % 60)));
            }
        }
        handler.postDelayed(() -> refreshCallDurationInfo(textView), 1000);
    }

}
