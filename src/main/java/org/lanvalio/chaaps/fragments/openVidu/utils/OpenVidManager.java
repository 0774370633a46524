/*
 * Singleton that holds the state of a telemedicine visit, handles incoming-call pushes and runs
 * live speech-to-text. The visit key, vezo id, session id, caller host name and patient name are
 * cached in fields and also written to DocToMeApplication.prefs, so the getters can reload them
 * when the cached text is not valid. handleCallFromPush runs a chain of guards over a push payload
 * and, for a matching call-start message, starts IncomingCallService. initMicService must run
 * before setMicrophoneHelper, which streams microphone audio to IBM Watson over a websocket on a
 * background thread. Final transcripts are passed to the one registered
 * TranscriptionFragmentListener.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.ibm.cloud.sdk.core.security.IamAuthenticator;
import com.ibm.watson.developer_cloud.android.library.audio.MicrophoneHelper;
import com.ibm.watson.developer_cloud.android.library.audio.MicrophoneInputStream;
import com.ibm.watson.developer_cloud.android.library.audio.utils.ContentType;
import com.ibm.watson.speech_to_text.v1.SpeechToText;
import com.ibm.watson.speech_to_text.v1.model.RecognizeOptions;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionAlternative;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionResult;
import com.ibm.watson.speech_to_text.v1.model.SpeechRecognitionResults;
import com.ibm.watson.speech_to_text.v1.websocket.BaseRecognizeCallback;
import com.ibm.watson.speech_to_text.v1.websocket.RecognizeCallback;

import java.io.InputStream;
import java.util.Map;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.interfaces.TranscriptionFragmentListener;
import org.lanvalio.chaaps.models.CheckInRoomModel;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.Util;

public class OpenVidManager {

    /**
     * Keys read from the push payload map in handleCallFromPush.
     */
    public static final String TYPE = "type";
    public static final String CALLER_NAME = "caller_name";
    public static final String SESSION_ID = "session_id";
    public static final String RING_TIMEOUT = "ring_timeout";
    public static final String TAG = "OpenVidManager::: ";
    /**
     * Extra names put on the intent that starts IncomingCallService.
     */
    public static final String EXTRA_SESSION_ID = "extra_session_id";
    public static final String EXTRA_RING_TIME = "extra_ring_time";
    public static final String EXTRA_CALL_FROM = "call_from";
    public static final String EXTRA_CALL_VISIT_KEY = "call_visit_id";
    public static final String EXTRA_CALL_VEZO_ID = "call_vezo_id";
    public static final int INCOMING_CALL_NOTIF_ID = 200;
    public boolean newCall = false;
    public boolean callStarted = false;
    public boolean endCallSelf = false;
    public boolean pauseCall = false;
    public boolean resumeCall = false;
    public boolean callInProgress = false;
    public boolean callEnded = false;
    public boolean incomingCall = false;
    public String tempVisitKey;
    public String tempVezoId;
    public String tempVisitUrl;
    /**
     * Created eagerly when the class loads; the private constructor means getInstance is the only
     * way to reach it.
     */
    private static final OpenVidManager ourInstance = new OpenVidManager();

    /**
     * Reset value written to fields and prefs by clearData, clearTempData and onClear.
     */
    private String NONE = "";
    private String mVisitKey = NONE;
    private String mVezoId = NONE;
    private String mPatUsername = NONE;
    private boolean mIsChatOpen = false;
    private boolean mIsRejectCall = false;
    private boolean mIsCallFragOpen=false;
    private String sessionId=NONE;
    private String mCallerHostName = NONE;
    private String mStreamId = NONE;

    /**
     * Writes both the field and the "caller_host_name" pref, so the getter can still recover the
     * value after the field is reset.
     */
    public void setCallerHostName(String mCallerHostName) {
        this.mCallerHostName = mCallerHostName;
        DocToMeApplication.prefs.putStrKey("caller_host_name", mCallerHostName);
    }

    public String getCallerHostName() {
        // A valid cached value wins; prefs are read only when TextUtils.isTextValid rejects the
        // field.
        if (!TextUtils.isTextValid(mCallerHostName)) {
            mCallerHostName = DocToMeApplication.prefs.getStrWithKey("caller_host_name");
        }
        return mCallerHostName;
    }

    public String getSessionId() {
        if (!TextUtils.isTextValid(sessionId)) {
            // Uses the same pref key that setVisitorData and onClear write. setVisitorData updates
            // only the pref, so a valid cached field still takes precedence until it is cleared.
            sessionId=DocToMeApplication.prefs.getStrWithKey(CallingUtil.SESSION_ID);
        }
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, sessionId);
    }

    /**
     * Unlike the other ids, the stream id lives only in memory and is never persisted.
     */
    public String getStreamId() {
        return mStreamId;
    }

    public void setStreamId(String mStreamId) {
        this.mStreamId = mStreamId;
    }


    /**
     * Clears the in-memory cache, then overwrites the persisted visitor id, session id, vezo id,
     * host name, waiting and checked-in flags, and the visit URL.
     */
    public void onClear() {
        clearData();
        DocToMeApplication.prefs.putStrKey("id", NONE);
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, NONE);
        DocToMeApplication.prefs.putStrKey("vezo_id", NONE);
        DocToMeApplication.prefs.putStrKey("caller_host_name", NONE);
        DocToMeApplication.prefs.saveBoolPref("waitingPrefKey", false);
        DocToMeApplication.prefs.saveBoolPref("is_checked_in", false);
        setVisitUrl(NONE);
    }

    public void clearData() {
        // Chained assignments reset only fields; prefs are left as they are.
        mVisitKey = sessionId = mCallerHostName = mStreamId = NONE;
        mVisitKey = mVezoId = mCallerHostName = NONE;
    }

    public void clearTempData() {
        tempVisitKey = tempVezoId = tempVisitUrl = NONE;
    }

    /**
     * Temporary visit values are held apart from the main visit key, vezo id and visit URL and are
     * never persisted.
     */
    public void setTempData(String visitKey, String vezoId, String visitUrl) {
        tempVisitKey = visitKey;
        tempVezoId = vezoId;
        tempVisitUrl = visitUrl;
    }

    private OpenVidManager() {
    }

    public static OpenVidManager getInstance() {
        return ourInstance;
    }

    public void setVisitKey(String visitKey) {
        mVisitKey = visitKey;
        DocToMeApplication.prefs.putStrKey("visit_key", visitKey);
    }

    public void setVezoId(String vezoId) {
        mVezoId = vezoId;
        DocToMeApplication.prefs.putStrKey("vezo_id", vezoId);
    }

    public String getVisitKey() {
        if (!TextUtils.isTextValid(mVisitKey)) {
            mVisitKey = DocToMeApplication.prefs.getStrWithKey("visit_key");
        }
        return mVisitKey;
    }

    public String getVezoId() {
        if (!TextUtils.isTextValid(mVezoId)) {
            mVezoId = DocToMeApplication.prefs.getStrWithKey("vezo_id");
        }
        return mVezoId;
    }

    /**
     * Requires both the visit key and the vezo id to be valid, using the getters so either one may
     * be reloaded from prefs first.
     */
    public boolean validVisitKey() {
        return TextUtils.isValidValues(OpenVidManager.getInstance().getVisitKey(), OpenVidManager.getInstance().getVezoId());
    }

    public void setPatUsername(String patUsername) {
        mPatUsername = patUsername;
        DocToMeApplication.prefs.setUserName(patUsername);
    }

    public String getPatUserName() {
        if (!TextUtils.isTextValid(mPatUsername)) {
            mPatUsername = DocToMeApplication.prefs.getUserName();
        }
        return mPatUsername;
    }

    /**
     * Drops only the last word when there are more than two words: "Ann Marie Lee" gives "Ann
     * Marie", "Ann Lee" gives "Ann", and "Ann" stays "Ann".
     */
    public String getPatUserFirstName() {
        String name = getPatUserName();
        if (TextUtils.isValidValues(name)) {
            String[] parts = name.split(" ");
            int length = parts.length;
            if (length > 0) {
                if (length > 2) {
                    name = name.substring(0, name.lastIndexOf(" "));
                } else
                    name = parts[0];
            }
        }
        return name;
    }

    /**
     * Guards run in this order: already in a call, no stored visitor UUID or id, user logged in,
     * session mismatch. Any failing guard returns without starting anything.
     */
    public void handleCallFromPush(Context context, Map<String, String> data) {

        if(CallingUtil.getInstance().isUserInCall()){
            Logger.log(TAG + "handleCallFromPush: Already in call");
            return;
        }

        if(!TextUtils.isValidValues(getInstance().getVisitorUUID(), getInstance().getVisitorId())){
            Logger.log(TAG + "handleCallFromPush: no checked-in session");
            return;
        }

        if(DocToMeApplication.isLoggedIn()) return;

        if (data.containsKey(TYPE)) {
            String type = data.get(TYPE);
            String callerName = "";
            String sessionId = "";
            // A ring timeout of 10 is used when the payload has no ring_timeout key; otherwise it
            // is parsed by Util.getIntegerValue.
            int ringTimeDuration = 10;

            if (data.containsKey(CALLER_NAME))
                callerName = data.get(CALLER_NAME);
            if (data.containsKey(SESSION_ID))
                sessionId = data.get(SESSION_ID);
            if (data.containsKey(RING_TIMEOUT)) {
                ringTimeDuration = Util.getIntegerValue(data.get(RING_TIMEOUT));
            }

            // Compares the stored session id (field or prefs) with the payload's, so pushes for
            // another session are dropped.
            if(!TextUtils.areTwoStringEqual(getInstance().getSessionId(), sessionId)){
                Logger.log(TAG + "handleCallFromPush: incoming call is not for same checked-in sessionId");
                return;
            }

            if (type != null) {
                // The type is matched case-insensitively, and only telemed_call_started with a
                // valid session id leads to any action here.
                if (type.equalsIgnoreCase("telemed_call_started") && TextUtils.isValidValues(sessionId)) {
                    Intent intent = new Intent(context, IncomingCallService.class);
                    intent.putExtra(EXTRA_CALL_FROM, callerName);
                    intent.putExtra(EXTRA_SESSION_ID, sessionId);
                    intent.putExtra(EXTRA_RING_TIME, ringTimeDuration);

                    startService(context, intent);
                } else if (type.equalsIgnoreCase("telemed_call_left") ||
                        type.equalsIgnoreCase("telemed_call_joined")) {
                } else if (type.equalsIgnoreCase("telemed_call_finished")) {
                }
            }
        }
    }

    /**
     * From Android O on, a service started from the background must go through
     * startForegroundService, and that service is then expected to call startForeground.
     */
    private void startService(Context context, Intent startIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(startIntent);
        } else {
            context.startService(startIntent);
        }
    }

    /**
     * A null context is ignored.
     */
    public void stopIncomingCallService(Context context) {
        if (context == null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so the stop runs later on that
        // thread's queue; the caller must be on a thread that has a Looper.
        new Handler().post(() -> {
            Logger.log("stopIncomingCallService");
            Intent intent = new Intent(context, IncomingCallService.class);
            context.stopService(intent);
        });
    }

    public void setIsCallReject(boolean isReject) {
        mIsRejectCall = isReject;
    }

    public boolean issCallReject() {
        return mIsRejectCall;
    }

    /**
     * Copies the check-in UUID, id and session id from CheckInRoomModel into prefs;
     * handleCallFromPush and getSessionId later read these.
     */
    public void setVisitorData() {
        setVisitorUUID(CheckInRoomModel.getInstance().getUUID());
        setVisitorID(CheckInRoomModel.getInstance().getID());
        DocToMeApplication.prefs.putStrKey(CallingUtil.SESSION_ID, CheckInRoomModel.getInstance().getSessionId());
    }

    /**
     * Reads prefs on every call, with no field cache.
     */
    public String getVisitorId() {
        return DocToMeApplication.prefs.getStrWithKey("id");
    }

    public String getVisitUrl() {
        return DocToMeApplication.prefs.getStrWithKey("visit_url_key");
    }

    public void setVisitUrl(String url) {
        DocToMeApplication.prefs.putStrKey("visit_url_key", url);
    }

    public String getVisitorUUID() {
        return DocToMeApplication.prefs.getStrWithKey("uuid");
    }

    public void setVisitorUUID(String uuid) {
        DocToMeApplication.prefs.putStrKey("uuid", uuid);
    }

    public void setVisitorID(String id) {
        DocToMeApplication.prefs.putStrKey("id", id);
    }

    private MicrophoneHelper microphoneHelper;
    private MicrophoneInputStream capture;
    private SpeechToText speechService;

    /**
     * Must be called before setMicrophoneHelper, which uses both microphoneHelper and
     * speechService.
     */
    public void initMicService(FragmentActivity fragmentActivity) {
        microphoneHelper = new MicrophoneHelper(fragmentActivity);
        speechService = initSpeechToTextService(fragmentActivity);
    }

    public void setMicrophoneHelper() {
        Logger.log(TAG + "setMicrophoneHelper");

        // capture is the stream passed as audio to the recognizer and also the one closed in
        // onError.
        capture = microphoneHelper.getInputStream(true);

        // recognizeUsingWebSocket is run on a new thread so it does not block the caller.
        // Exceptions are only logged.
        Thread inputThread = new Thread(() -> {
            try {
                Logger.log(TAG + "setMicrophoneHelper thread starting");
                speechService.recognizeUsingWebSocket((getRecognizeOptions(capture)), new MicrophoneRecognizeDelegate());
                Logger.log(TAG + "setMicrophoneHelper thread completed");
            } catch (Exception e) {
                Logger.logException(e);
            }
        });

        inputThread.start();
    }

    /**
     * Receives websocket callbacks for the recognition started in setMicrophoneHelper.
     */
    private class MicrophoneRecognizeDelegate extends BaseRecognizeCallback implements RecognizeCallback {
        @Override
        public void onTranscription(SpeechRecognitionResults speechResults) {

            logResults(speechResults);

            if (speechResults.getResults() != null && !speechResults.getResults().isEmpty()) {
                // Only the first result and its first alternative are used. Interim results also
                // arrive because interimResults is on, but passTextToFragment drops them.
                String text = speechResults.getResults().get(0).getAlternatives().get(0).getTranscript();
                passTextToFragment(speechResults.getResults().get(0).isXFinal(), text);
                Logger.log(TAG + "onTranscription: " + text);
            }
        }

        @Override
        public void onError(Exception e) {
            // After an error the microphone stream is closed so capture stops. A failure while
            // closing is only logged.
            Logger.logException(e);

            try {
                if (capture != null) capture.close();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onDisconnected() {
        }
    }

    private SpeechToText initSpeechToTextService(FragmentActivity fragmentActivity) {
        // The IAM API key comes from a string resource, so initialization needs an Activity.
        IamAuthenticator authenticator = new IamAuthenticator(fragmentActivity.getString(R.string.speech_text_iam_apikey));
        SpeechToText service = new SpeechToText(authenticator);
        return service;
    }

    private RecognizeOptions getRecognizeOptions(InputStream audio) {
        // OPUS content type, US English broadband model, interim results, and an inactivity
        // timeout of 2000.
        return new RecognizeOptions.Builder()
                .audio(audio)
                .contentType(ContentType.OPUS.toString())
                .model("en-US_BroadbandModel")
                .interimResults(true)
                .inactivityTimeout(2000L)
                .build();
    }

    /**
     * Holds a single listener; each call to setTranscriptionListener replaces the previous one.
     */
    private TranscriptionFragmentListener mTranscriptionListener;

    public void setTranscriptionListener(TranscriptionFragmentListener listener) {
        mTranscriptionListener = listener;
    }

    public boolean isChatOpen() {
        return mIsChatOpen;
    }

    public void updateChat(boolean flag) {
        mIsChatOpen = flag;
    }

    public boolean isCallFragOpen() {
        return mIsCallFragOpen;
    }

    public void updateIsCallFragOpen(boolean isCallFragOpen) {
        this.mIsCallFragOpen = isCallFragOpen;
    }

    public void setConsentCheck(boolean isConsentCheck) {
        DocToMeApplication.prefs.saveBoolPref("consentKey", isConsentCheck);
    }

    public boolean isConsentShown() {
        return DocToMeApplication.prefs.getBoolPref("consentKey");
    }

    private String groupCount;

    public String getGroupCount() {
        return TextUtils.getValidText(groupCount);
    }

    public void setGroupCount(String count) {
        groupCount = count;
    }

    // Only final transcriptions are forwarded to the listener
    private void passTextToFragment(Boolean transcriptionStatus, String results) {
        // The text must be valid and a listener must be set, in addition to the result being
        // final.
        if (TextUtils.isValidValues(results) && mTranscriptionListener != null && transcriptionStatus) {
            mTranscriptionListener.onTranscribed(transcriptionStatus, results);
        }
    }

    /**
     * Logs every result and every alternative, not only the first ones that are forwarded.
     */
    private void logResults(SpeechRecognitionResults speechResults) {
        if (speechResults != null && speechResults.getResults() != null) {
            Logger.log(TAG + "logResults:::");
            speechResults.getResults().forEach(result -> {
                Logger.log("Result: isFinal" + result.isXFinal() + ", string: " + result.toString());
                result.getAlternatives().forEach(alternative -> Logger.log("alternatives: " + alternative.getTranscript()));
            });
        }
    }

    public void stopSpeechService() {
        Logger.log(TAG + "stopSpeechService");
        // Closing the helper's input stream ends the audio that feeds the websocket recognition.
        if (microphoneHelper != null) microphoneHelper.closeInputStream();
    }
}
