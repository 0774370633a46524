/*
 * Keeps one Pusher client and one subscribed channel in static fields, and turns events on that
 * channel into in-process broadcasts. initPusherListener must run first: it stores the context
 * that sendChatPush and the event handler broadcast through, builds a client from the stored key
 * and host when none is reusable, subscribes and binds once per client, then connects unless
 * already connected. Event data is parsed into a PusherMessage, and call left, joined or finished
 * messages or user status updates are rebroadcast carrying it. unSubscribePusher clears the
 * channel, and sendNotification posts a chat notification that briefly wakes the screen.
 */
package org.lanvalio.chaaps.pusher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.ChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.NotificationHelper;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class PusherUtil {

    private static final String TAG = PusherUtil.class.getName() + " ";
    /**
     * Only events with this name reach the parsing handler; other event names on the channel go to
     * the subscription listener, whose onEvent does nothing.
     */
    private static final String PUSHER_EVENT = "my_event";
    public static final String TELEMED_CHAT_SENT = "telemed_chat_sent";
    public static final String TELEMED_CALL_JOINED = "telemed_call_joined";
    public static final String TELEMED_CALL_LEFT = "telemed_call_left";
    public static final String TELEMED_CALL_STARTED = "telemed_call_started";
    public static final String TELEMED_CALL_FINISHED = "telemed_call_finished";
    /**
     * Compared case-insensitively against msgType, like the public call types.
     */
    private static final String TELEMED_USER_STATUS_UPDDATE = "telemed_user_status_updated";
    private static final String NOTIFY_MSG = "You have a new message from ";

    /**
     * Only the live key changes behaviour, by selecting default client options; all four keys
     * otherwise just pick the label written to the log.
     */
    private static final String LIVE_PUSHER_APP_KEY = "LIVE_PUSHER_APP_KEY_PLACEHOLDER";
    private static final String ALPHA_PUSHER_APP_KEY = "ALPHA_PUSHER_APP_KEY_PLACEHOLDER";
    private static final String PREPROD_PUSHER_APP_KEY = "PREPROD_PUSHER_APP_KEY_PLACEHOLDER";
    private static final String STG_PUSHER_APP_KEY = "STG_PUSHER_APP_KEY_PLACEHOLDER";

    private static final int ZERO_INT_VALUE = 0;

    /**
     * Shared across calls; sChannel is null before the first subscribe and after
     * unSubscribePusher, which forces a new client on the next init.
     */
    private static Pusher sPusher;
    private static Channel sChannel;

    /**
     * Whatever context initPusherListener received last; if it is still null, sendChatPush and the
     * event handler send nothing.
     */
    private static Context mContext;

    /**
     * CHANNEL is used both as the name to subscribe to and as the filter applied to each incoming
     * event.
     */
    public static void initPusherListener(FragmentActivity context, String CHANNEL) {
        mContext = context;
        Logger.log(TAG + " " + getKeyServerType());
        // An existing client that still holds its channel is reused.
        // Any key other than the live one connects with the "us3" cluster. The live key uses the
        // client's default options.
        if (sPusher == null || sChannel == null) {
            if (!TextUtils.areTwoStringEqual(DocToMeApplication.prefs.getPusherApiKey(), LIVE_PUSHER_APP_KEY)) {
                PusherOptions options = new PusherOptions();
                options.setCluster("us3");
                // A stored "host:port" points the client at that server instead of the cluster.
                String[] host = DocToMeApplication.prefs.getPusherHost().split(":");
                if (host.length == 2)
                    options.setHost(host[0]).setWsPort(Integer.parseInt(host[1])).setUseTLS(false);
                sPusher = new Pusher(DocToMeApplication.prefs.getPusherApiKey(), options);
            } else
                sPusher = new Pusher(DocToMeApplication.prefs.getPusherApiKey());
        }
        // This is true exactly when a new client was just built above, because that branch also
        // runs whenever sChannel is null.
        if (sChannel == null) {
            sChannel = sPusher.subscribe(CHANNEL, new ChannelEventListener() {
                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    Logger.log(TAG + "onSubscriptionSucceeded " + " " + channelName);
                }

                @Override
                public void onEvent(PusherEvent event) {
                }
            });
            sChannel.bind(PUSHER_EVENT, event -> {
                if (event == null)
                    return;
                Logger.log("SubscriptionEventListener onEvent channelName: " + event.getChannelName() + "::"
                        + event.getEventName() + "::" + event.getData());
                // The channel name is matched ignoring case, so events from any other channel are
                // dropped.
                if (!CHANNEL.equalsIgnoreCase(event.getChannelName())) {
                    return;
                }
                try {
                    // Malformed JSON throws here, and null data makes fromJson return null so the
                    // msgType read throws; the catch below logs both.
                    PusherMessage pusherMessage = new Gson().fromJson(event.getData(), PusherMessage.class);
                    if (TextUtils.isTextValid(pusherMessage.msgType)) {
                        // A started call, or any msgType not named below, produces no broadcast.
                        if (!pusherMessage.msgType.equalsIgnoreCase(TELEMED_CALL_STARTED)) {
                            if (pusherMessage.msgType.equalsIgnoreCase(TELEMED_CALL_LEFT) || pusherMessage.msgType.equalsIgnoreCase(TELEMED_CALL_JOINED)
                                    || pusherMessage.msgType.equalsIgnoreCase(TELEMED_CALL_FINISHED)) {
                                Intent intent = getIntent("telemedCallOption");
                                // Receivers read the parsed message back as a Serializable extra
                                // under "indexKey".
                                intent.putExtra("indexKey", pusherMessage);
                                sendBroadcastIntent(mContext, intent);
                            } else if (pusherMessage.msgType.equalsIgnoreCase(TELEMED_USER_STATUS_UPDDATE)) {
                                Intent intent = getIntent("telemedUserStatusUpdate");
                                intent.putExtra("indexKey", pusherMessage);
                                sendBroadcastIntent(mContext, intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            });
        }
        // Connects only when there is no connection or it is in a state other than CONNECTED; the
        // empty listener means state changes and errors are not reported.
        if (sPusher.getConnection() == null
                || (sPusher.getConnection() != null && sPusher.getConnection().getState() != ConnectionState.CONNECTED))
            sPusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {
                }

                @Override
                public void onError(String message, String code, Exception e) {
                }
            });

    }

    /**
     * Maps the stored key to a label for the log, with "NO Key Set" for any unrecognised key.
     */
    private static String getKeyServerType() {
        switch (DocToMeApplication.prefs.getPusherApiKey()) {
            case LIVE_PUSHER_APP_KEY:
                return "LIVE_PUSHER_KEY";
            case ALPHA_PUSHER_APP_KEY:
                return "ALPHA_PUSHER_KEY";
            case STG_PUSHER_APP_KEY:
                return "STG_PUSHER_KEY";
            case PREPROD_PUSHER_APP_KEY:
                return "PREPOD_PUSHER_KEY";
            default:
                return "NO Key Set";
        }
    }

    /**
     * Unlike the channel handler, chat messages are broadcast here on request, with the same
     * "indexKey" extra and through the context stored by initPusherListener.
     */
    public static void sendChatPush(PusherMessage pusherMessage) {
        Intent intent = getIntent("telemedChatOption");
        intent.putExtra("indexKey", pusherMessage);
        sendBroadcastIntent(mContext, intent);
    }

    /**
     * True only when value passes isValidValues and its valid text equals msgType ignoring case.
     */
    private static boolean isMsgTypeValid(String value, String msgType) {
        return TextUtils.isValidValues(value) && TextUtils.getValidText(value).equalsIgnoreCase(msgType);
    }

    /**
     * Returns "" both when the key is absent and when getString throws, so callers cannot tell the
     * two apart.
     */
    private static String getKeyFromJson(JSONObject jsonObject, String key) {
        if (jsonObject.has(key))
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return "";
    }

    /**
     * Unsubscribes from the current OpenVidManager session id rather than from a stored channel
     * name; sPusher is kept, but clearing sChannel makes the next init build a new client.
     */
    public static void unSubscribePusher() {
        if (sPusher != null) {
            sPusher.unsubscribe(OpenVidManager.getInstance().getSessionId());
            sPusher.disconnect();
            sChannel = null;
        }
    }

    public static void sendNotification(Context context, PusherMessage pusherMessage) {

        if (context == null)
            return;

        // So the notification is posted only when isLoggedIn() returns false.
        if (DocToMeApplication.isLoggedIn())//If user is logged in.
            return;

        long when = System.currentTimeMillis();

        // For example, senderName "Support" gives "You have a new message from Support".
        String contentText = NOTIFY_MSG +
                TextUtils.getValidText(pusherMessage.senderName);

        Intent openIntent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, a running MainActivity is brought forward and receives
        // this intent instead of a new instance starting.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The action and extra let MainActivity recognise that it was opened from a chat
        // notification.
        openIntent.setAction("chatOpenIntentAction");
        openIntent.putExtra("chatOpenIntentAction", 1);

        // Request code 0 is shared by every chat notification, so each call replaces the previous
        // PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_CANCEL_CURRENT
                | PendingIntent.FLAG_UPDATE_CURRENT);
        String CHANNEL_ID = NotificationHelper.getChannel();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(contentText).setSmallIcon(Util.getNotificationIcon()).setContentIntent(pi)
                .setWhen(when).setChannelId(CHANNEL_ID).setAutoCancel(false);

        try {
            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = NotificationHelper.getNotificationService(context);
            // Sets auto-cancel on the built notification regardless of the setAutoCancel(false)
            // above, so tapping it dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationHelper.setForOreo(context, notificationManager, CHANNEL_ID);
            NotificationHelper.playNotificationSound(context);
            // The fixed id 1000 makes each new message replace the previous notification instead
            // of adding another.
            notificationManager.notify(1000, notification);
            wakeUPScreen(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The wake lock turns the screen on and is released automatically after 15000 ms, 15 seconds,
     * so it is never released explicitly.
     */
    private static void wakeUPScreen(Context mContext) {
        PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (mPowerManager != null) {
            PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");
            mWakeLock.acquire(15000);
        }
    }

    /**
     * Sends a broadcast carrying only the action; does nothing when context is null.
     */
    private static void sendBroadcast(Context context, String action) {
        if (context != null) {
            Intent localBroadCastIntent = getIntent(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    localBroadCastIntent);
        }
    }

    private static Intent getIntent(String bcAction) {
        return new Intent(bcAction);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process for the intent's
     * action; a null context sends nothing.
     */
    private static void sendBroadcastIntent(Context context, Intent intent) {
        if (context != null)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
