/*
 * Handles Firebase Cloud Messaging pushes for a checked-in visit, and token refreshes.
 * onMessageReceived ignores pushes with no data, and drops every data push when OpenVidManager's
 * visitor UUID and id fail TextUtils.isValidValues. A "telemed_chat_sent" push for the current
 * visit key, sent by someone other than the patient user name, becomes a PusherMessage that is
 * forwarded through PusherUtil. When the chat is closed, that message is also stored offline and
 * shown as a notification. Any push with a type then passes a ring-timeout check against its send
 * time before OpenVidManager.handleCallFromPush receives the data. onNewToken reports the new
 * token through CallingUtil and broadcasts a local refresh intent.
 */
package org.lanvalio.chaaps.gcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.pusher.PusherMessage;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.util.DateTimeUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "AppFCMService::: ";
    private static final String CALL_SID_KEY = "CALL_SID";
    private static final String VOICE_CHANNEL = "default";
    private static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";

    public AppFirebaseMessagingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG + "onDestroy");
        super.onDestroy();
    }

    /**
     * Called when message is received.
     *
     * @param RemoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage RemoteMessage) {
        Logger.log(TAG + " onMessageReceived()");
        Logger.log(TAG + RemoteMessage.toString());
        Logger.log(TAG + RemoteMessage.getData().toString());

        if (RemoteMessage.getData().size() > 0) {
            Map<String, String> data = RemoteMessage.getData();
            data.forEach((k, v) -> Logger.log(TAG + "key: " + k + ", value: " + v));
            // isCheckClicked is true when TextUtils.isValidValues rejects the visitor UUID and id,
            // meaning no checked-in session exists. The push is then dropped before its type is
            // read.
            boolean isCheckClicked = !TextUtils.isValidValues(OpenVidManager.getInstance().getVisitorUUID(), OpenVidManager.getInstance().getVisitorId());
            if (isCheckClicked) {
                Logger.log(TAG + "handleCallFromPush: no checked-in session");
                return;
            }
            String type = data.get("type");
            if (type != null) {

                // The chat branch does not return, so a chat push also goes on to the ring-timeout
                // check and may reach handleCallFromPush.
                if (type.equalsIgnoreCase("telemed_chat_sent")) {
                    String senderName = data.get("sender_user_name");
                    String chatRoomId = data.get("chat_room_id");
                    // Only messages for the current visit that were not sent by this patient
                    if (TextUtils.areTwoStringEqual(chatRoomId, OpenVidManager.getInstance().getVisitKey()) &&
                            !TextUtils.areTwoStringEqual(senderName, OpenVidManager.getInstance().getPatUserName())) {

                        PusherMessage pusherMessage = new PusherMessage();
                        pusherMessage.message = data.get("body");
                        pusherMessage.messageId = data.get("chat_message_id");
                        pusherMessage.senderName = senderName;
                        pusherMessage.chatRoomId = chatRoomId;
                        String dateTime = data.get("datetime");
                        // Without a "datetime" value the chat message is neither forwarded nor
                        // notified.
                        if (dateTime != null) {
                            pusherMessage.dateTime = DateTimeUtil.convertUTC(dateTime, "yyyy-MM-dd HH:mm:ss");

                            // Both branches forward the message through PusherUtil. Only a closed
                            // chat with a valid sender name also stores it offline and raises a
                            // notification.
                            if (OpenVidManager.getInstance().isChatOpen()) {
                                PusherUtil.sendChatPush(pusherMessage);
                            } else {
                                PusherUtil.sendChatPush(pusherMessage);
                                if (TextUtils.isTextValid(pusherMessage.senderName)) {
                                    ChatUtil.getInstance().addOfflineMessage(pusherMessage);
                                    PusherUtil.sendNotification(this, pusherMessage);
                                }
                            }
                        }
                    }
                }

                long currentTime = System.currentTimeMillis();
                long duration = currentTime - RemoteMessage.getSentTime();
                Logger.log(TAG + "TIME TEST" + duration);
                // The elapsed time is truncated to whole seconds. For example, a push sent 12,500
                // ms ago counts as 12 s.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                int timeout = Util.getIntegerValue(data.get("ring_timeout"));
                Logger.log(TAG + "Elapsed Time secs" + seconds);
                // The comparison is inclusive. With ring_timeout 30, a push 29 s old proceeds and
                // one 30 s old is dropped. A timeout of 0 always drops the push.
                if (timeout == 0 || seconds >= timeout) {
                    Logger.log(TAG + "incoming call notification ignored");
                    return;
                }

                // The service itself is passed as the Context, together with the full data map.
                OpenVidManager.getInstance().handleCallFromPush(this, data);
            }
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        Logger.log(TAG + "onNewToken");
        // A logged-in provider gets its token updated through CallingUtil. Otherwise a ping is
        // sent only when the visit key is valid. Both calls pass null as the second argument.
        if (DocToMeApplication.isLoggedIn())
            CallingUtil.getInstance().updateFcmForProvider(this, null);
        else if (OpenVidManager.getInstance().validVisitKey())
            CallingUtil.getInstance().performPing(this, null);

        // The broadcast is sent whichever branch ran, including when neither did.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("fcm_token_refresh"));
    }
}
