/*
 * Singleton that fetches and sends telemed chat messages over HTTP, keeps an offline copy of the
 * messages as a JSON array in app preferences, and runs a repeating timer that asks a listener to
 * clear the chat. Fetch and send share one mChatLoadListener, so a later request replaces the
 * listener of an earlier request. Responses come back through the callbacks chatCallBack and
 * sendChatCallBack, named as strings to ServiceCallBack, and are copied into the OldChatListModel
 * and GeneralModel singletons. Offline storage is read-modify-write: each save reloads the whole
 * list, skips duplicates and rewrites the key.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;
import org.lanvalio.chaaps.models.ChatMessage;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.OldChatListModel;
import org.lanvalio.chaaps.pusher.PusherMessage;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.GsonUtil;
import org.lanvalio.chaaps.util.ListUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;

public class ChatUtil {
    public static final String CHAT_PREF_KEY = "ChatPreferenceKey";
    public static final String DIRECT_CHAT = "directionChat";
    public static final String CHAT_OPEN_IN_CALL = "chat_open_in_call";
    public static final String CAHT_OPEN_ACTION = "chatOpenIntentAction";
    public static final String DIRECT_CHAT_NOTIFY = "DirectFromNotify";
    public static final String DIRECT_CALL = "ChatDirectCall";
    private static final String TAG = "ChatUtil::: ";
    private static final String CHAT_OFFLINE_PREF_KEY = "OfflineChatPrefKey";
    private static final ChatUtil ourInstance = new ChatUtil();
    /**
     * Shared by getChatByRoomId and performSendChat, so only the most recent caller is notified.
     */
    private OnLoadDataListener mChatLoadListener;
    /**
     * Non-null while the clear timer is scheduled; startClearChat checks it so the timer is never
     * scheduled twice.
     */
    private Timer mTimer;
    /**
     * Kept after the timer stops so that resetChatTimer can restart the timer with the same
     * listener.
     */
    private OnLoadDataListener mChatClearListener;

    public static ChatUtil getInstance() {
        return ourInstance;
    }

    private ChatUtil() {
    }

    /**
     * Accepts only a PusherMessage in the extra indexKey that has a valid sender name and type
     * telemed_chat_sent (case ignored), and whose sender differs from the current patient user
     * name, so the user's own messages are rejected.
     */
    public static boolean isValidMessage(Intent intent) {
        PusherMessage message = (PusherMessage) intent.getSerializableExtra("indexKey");
        if (message != null && TextUtils.isTextValid(message.senderName)
                && message.msgType.equalsIgnoreCase("telemed_chat_sent")
                && !TextUtils.areTwoStringEqual(message.senderName, OpenVidManager.getInstance().getPatUserName())) {
            return true;
        }
        return false;
    }

    public void getChatByRoomId(FragmentActivity activity, OnLoadDataListener load) {
        getChatByRoomId(activity, OpenVidManager.getInstance().getVisitKey(), load);
    }

    public void getChatByRoomId(FragmentActivity activity, String roomId, OnLoadDataListener load) {
        mChatLoadListener = load;
        // The URL template is filled with the room id first and the user token second.
        new BaseService(activity).get(String.format(AppUrls.getChatUrl(), roomId, AppData.getUserToken()),
                new ServiceCallBack(this, "chatCallBack"), OldChatListModel.getInstance(), false);
    }

    /**
     * Receives the parsed response and copies it into the OldChatListModel singleton before
     * notifying, so the listener reads the data from that singleton and is not handed it.
     */
    public void chatCallBack(Object obj, Object response) {
        OldChatListModel chatList = (OldChatListModel) response;
        OldChatListModel.getInstance().setList(chatList);
        if (mChatLoadListener != null) {
            mChatLoadListener.onLoadSuccess();
        }
    }

    public void performSendChat(FragmentActivity activity, String chatMessage, String date, String time, OnLoadDataListener load) {
        try {
            mChatLoadListener = load;
            BaseService service = new BaseService(activity);
            JSONObject json = new JSONObject();
            // Both chat_room_id and visit_id are taken from the visit key.
            json.put("chat_room_id", OpenVidManager.getInstance().getVisitKey());
            json.put("sender_uuid", OpenVidManager.getInstance().getVisitorUUID());
            json.put("sender_user_id", OpenVidManager.getInstance().getVisitorId());
            json.put("sender_user_name", OpenVidManager.getInstance().getPatUserName());
            json.put("visit_id", OpenVidManager.getInstance().getVisitKey());
            json.put("vezo_id", OpenVidManager.getInstance().getVezoId());
            json.put("message", chatMessage);
            json.put("date", date);
            json.put("time", time);
            json.put("chat_type", "external");

            service.postWithJson(AppUrls.sendChatUrl(), json,
                    new ServiceCallBack(this, "sendChatCallBack"), GeneralModel.getInstance(), false);
        } catch (Exception e) {
        }
    }

    public void sendChatCallBack(Object obj, Object response) {
        GeneralModel chatList = (GeneralModel) response;
        GeneralModel.getInstance().setList(chatList);
        if (mChatLoadListener != null) {
            mChatLoadListener.onLoadSuccess();
        }
    }

    /**
     * The listener is stored even when no timer is started, so resetChatTimer can use it later. A
     * timer is scheduled only when none exists and DocToMeApplication.isLoggedIn() is false.
     */
    public void startClearChat(OnLoadDataListener load) {
        mChatClearListener = load;
        if (mTimer != null)
            return;
        if (DocToMeApplication.isLoggedIn()) {
            return;
        }
        try {
            mTimer = new Timer();
            CallTimerTask timerTask = new CallTimerTask();
            // First run after 50 seconds (50 * 1000 ms), then every 50 seconds until stopChatTimer
            // cancels it.
            mTimer.scheduleAtFixedRate(timerTask, 50 * 1000, 50 * 1000);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void stopChatTimer() {
        // A cancelled java.util.Timer cannot schedule again, so the field is nulled to let
        // startClearChat create a fresh one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Converts a push message into a ChatMessage and stores it; whether saveOfflineMessage added
     * it or treated it as a duplicate is discarded.
     */
    public void addOfflineMessage(PusherMessage message) {
        Logger.log("addOfflineMessage");
        ChatMessage chat = new ChatMessage(message.message, message.senderName, false);
        chat.setDateTime(message.dateTime);
        chat.setMessageId(message.messageId);
        getInstance().saveOfflineMessage(chat);
    }

    public void clearChat() {
        // Overwrites the whole offline history stored under CHAT_OFFLINE_PREF_KEY.
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, "");
    }

    /**
     * Does nothing, and never calls load, unless the activity is non-null, the room id is valid
     * text and the user is logged in. When the fetched list is valid it replaces the offline
     * store: the store is cleared, then each message is saved one at a time, and each save
     * re-reads and rewrites the whole list.
     */
    public void loadChatFromApi(FragmentActivity activity, String room_id, OnLoadDataListener load) {
        if (activity != null && TextUtils.isTextValid(room_id) && DocToMeApplication.isLoggedIn()) {
            ChatUtil.getInstance().getChatByRoomId(activity, room_id, () -> {
                if (OldChatListModel.getInstance().isValidData()) {
                    ChatUtil.getInstance().clearChat();
                    for (ChatMessage chatM : OldChatListModel.getInstance().getData()) {
                        ChatUtil.getInstance().saveOfflineMessage(chatM);
                    }
                }
                if (load != null) {
                    load.onLoadSuccess();
                }

            });
        }
    }

    /**
     * Restarts the 50 second countdown, but only if startClearChat has been called before.
     * startClearChat's guards still apply, so nothing is rescheduled for a logged-in user.
     */
    public void resetChatTimer() {
        if (mChatClearListener != null) {
            stopChatTimer();
            startClearChat(mChatClearListener);
        }
    }

    /**
     * Always returns a new non-null list, which is empty when the stored text is not valid or the
     * parsed list is not valid.
     */
    public ArrayList<ChatMessage> getOfflineMessages() {
        ArrayList<ChatMessage> offMsg = new ArrayList<>();
        String msg = DocToMeApplication.prefs.getStrWithKey(CHAT_OFFLINE_PREF_KEY);
        Logger.log("getOfflineMessages :: " + msg);
        if (TextUtils.isTextValid(msg)) {
            Type type = new TypeToken<ArrayList<ChatMessage>>() {
            }.getType();
            ArrayList<ChatMessage> msgs = GsonUtil.getGson().fromJson(msg, type);
            if (ListUtil.isValidList(msgs)) {
                offMsg.addAll(msgs);
            }
        }
        return offMsg;
    }

    /**
     * Returns true only when the message was appended. Duplicates are found with chat.contains, so
     * ChatMessage.equals decides what counts as already stored.
     */
    public boolean saveOfflineMessage(ChatMessage chatMessage) {
        Logger.log("saveOfflineMessage");
        ArrayList<ChatMessage> chat = getInstance().getOfflineMessages();
        boolean added = false;
        JSONArray messages = new JSONArray();
        if (ListUtil.isValidList(chat)) {
            try {
                for (ChatMessage c : chat) {
                    messages.put(GsonUtil.getJSONObj(c));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        try {
            if (chat.contains(chatMessage)) {
                Logger.log(TAG + "saveOfflineMessage: message already exist");
            } else {
                messages.put(GsonUtil.getJSONObj(chatMessage));
                Logger.log(TAG + "saveOfflineMessage: message added");
                added = true;
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        Logger.log("saveOfflineMessage :: " + messages.toString());
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, "");
        DocToMeApplication.prefs.putStrKey(CHAT_OFFLINE_PREF_KEY, messages.toString());
        return added;
    }

    /**
     * java.util.Timer runs tasks on its own background thread, so the clear listener is called off
     * the main thread.
     */
    private class CallTimerTask extends TimerTask {

        @Override
        public void run() {
            Logger.log("Chat clear");
            if (mChatClearListener != null) {
                mChatClearListener.onLoadSuccess();
            }
        }
    }
}
