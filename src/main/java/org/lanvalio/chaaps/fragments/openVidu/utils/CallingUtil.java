/*
 * Drives the lifecycle of a video visit through one eagerly created singleton. It fetches a call
 * token, joins, pings, leaves, checks into and out of rooms, rejects calls and refreshes the push
 * token, each by posting JSON through BaseService; a matching public callback stores the reply in
 * its model singleton and notifies a listener. Call details are read from OpenVidManager, so
 * startCall must store them before the join, ping and leave requests that read them. A fixed-rate
 * Timer repeats the ping until leaveSessionCallback or stopCallTimer cancels it. Static helpers
 * route the screen after the token reply, ask for overlay and camera permissions, and compare
 * direction strings.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.doctome.telemed.R;
import org.json.JSONObject;
import org.lanvalio.chaaps.activities.BaseActivity;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.listeners.OnLoadDataListener;
import org.lanvalio.chaaps.models.CheckInRoomModel;
import org.lanvalio.chaaps.models.GeneralModel;
import org.lanvalio.chaaps.models.JoinSessionModel;
import org.lanvalio.chaaps.models.LeaveSessionModel;
import org.lanvalio.chaaps.models.PingDataModel;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.models.TokenModel;
import org.lanvalio.chaaps.models.UploadFileModel;
import org.lanvalio.chaaps.pusher.PusherUtil;
import org.lanvalio.chaaps.services.BaseService;
import org.lanvalio.chaaps.services.ServiceCallBack;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.AppUrls;
import org.lanvalio.chaaps.util.Constants;
import org.lanvalio.chaaps.util.DialogUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.progressDialog.ServiceProgressDialog;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class CallingUtil {

    public static String SESSION_ID = "session_id";
    // The DIRECTION values are what the isDirection helpers compare to pick the screen
    // handleCallDirection opens; VISIT_KEY, VEZO_ID, DEVICE_INFO and PUSH_TOKEN_KEY are field
    // names in the request bodies below.
    public static final String VISIT_KEY = "visit_key", VISIT_URL_KEY = "visit_url_key", VEZO_ID = "vezo_id", DEVICE_INFO = "device_info", PUSH_TOKEN_KEY = "push_token", DIRECTION_SESSION_INSTANT = "direction_instant_session", DIRECTION_SESSION_DETAIL = "direction_session_detail", DIRECTION_MAIN_ACTIVITY = "direction_main_activity", DIRECTION_CHECK_IN_FRAG = "direction_checkin", DIRECTION_WAITING_FRAG = "direction_waiting", SHARE_LINK = "Share link!", INVITE_URL_COPIED = "Invite URL Copied!", SPEAKER = "Speaker", BLUETOOTH = "BlueTooth", HEADSET = "Headset";
    private static final String TAG = "Calling Util::: ";

    public static final String ACTION_CALL_END = "end_call";
    public static final String ACTION_TOGGLE_MIC = "toggle_mic";
    public static final String ACTION_CHANGE_SPEAKER = "change_speaker";
    public static final String UPDATE_PING_FOR_CALL = "update_ping_for_call";
    public static final String ACTION_INCOMING_CALL_DECLINE = "incoming_call_decline";
    public static final String ACTION_FCM_TOKEN = "fcm_token_refresh";
    public static final String ACTION_INCOMING_CALL_ACCEPT = "incoming_call_accept";
    public static final String ACTION_INCOMING_CALL_IGNORED = "action_incoming_call_ignored";

    public static final String ACTION_VEZO_CALL = "action_vezo_call";
    public static final String ACTION_VEZO_CALL_INCOMING = "action_vezo_call_incoming";
    public static final String ID = "id";
    public static final String INTENT_HANGUP_CALL = "hangup";

    public static final String IS_CHECKED_IN = "is_checked_in";
    public static final String CALLER_HOST_NAME = "caller_host_name";
    private static final String USER_NAME = "user_name";
    public static final String UUID = "uuid";
    private static final String STREAM_ID = "stream_id";
    private static final String UPDATE_STATUS = "update_status";
    private static final String MID = "mid";
    private static final String SESSION_STARTED_IN_THIS_CALL = "session_started_in_this_call";
    public static final String FCM_ID = "fcm_id";
    public static final String CALL_STATUS_IN_PROGRESS = "in-progress";
    public static final String CALL_STATUS_COMPLETED = "completed";

    // Created when the class loads, and the constructor is private, so getInstance returns this
    // one object and every caller shares the fields below.
    private static CallingUtil instance = new CallingUtil();
    // mDataLoadListener is overwritten by the token, join, leave, search, check-in, check-out and
    // reject requests, so if two overlap, both replies notify whichever listener was set last.
    // Pings and push-token updates keep their own fields, so the ping timer never replaces a
    // screen's listener.
    private OnLoadDataListener mDataLoadListener, mPingServiceListener, mUpdateFcmListener;
    private PowerManager.WakeLock mScreenLock;
    private Timer mTimer;
    // Set by startCallTimer and read by CallTimerTask on each tick.
    private FragmentActivity mActivity;
    // JSON key for the platform field; only performCheckInRoom sends it, with the value "android".
    private String PLATFORM = "platform";

    private CallingUtil() {
    }

    public static CallingUtil getInstance() {
        return instance;
    }

    public static final String INTERNET_ERROR_MSG = "Call disconnected due to network failure.", SECURE_CONNECTION_MESSAGE = "Establishing a secure connection, please stay with us";

    // Shows a blocking loader, requests a token for the session, then routes on the reply stored
    // in TokenModel. A valid code opens CallFragment with the same direction, user name, session
    // and vezo id.
    public static void handleCallDirection(FragmentActivity activity, String direction, String patUserName, String sessionId, String visitKey, String vezoId) {
        ServiceProgressDialog.showFullScreenLoading(activity, SECURE_CONNECTION_MESSAGE);
        getInstance().getToken(activity, sessionId, vezoId, visitKey, () -> {
            // Concatenating with an empty string turns a null code into the text "null" instead of
            // throwing, and that text is not "-404".
            String tokenResponseCode = "" + TokenModel.getInstance().response.code;
            if (ServiceUtil.isValidCode(tokenResponseCode))
                BaseActivity.replaceFragment(activity, CallFragment.getInstance(direction, patUserName, sessionId, vezoId));
            else if (tokenResponseCode.equalsIgnoreCase("-404") || isSessionEnded(tokenResponseCode, TokenModel.getInstance().response.message)) {
                // Code -404 or the finished-session reply: only a waiting-room caller is moved
                // back to the waiting room; every caller sees the server message as a toast.
                ServiceProgressDialog.dismissFullScreenDialog();
                if (isDirectionWaiting(direction))
                    BaseActivity.replaceFragment(activity, WaitingRoomFragment.getInstance());
                ToastUtil.getInstance().showToastMsg(activity, ServiceUtil.getServiceMsg(TokenModel.getInstance().response.message));
            } else {
                // Any other failure shows no toast. Waiting-room callers return to the waiting
                // room, session-detail callers stay where they are, and all other directions, such
                // as DIRECTION_MAIN_ACTIVITY, go to the dashboard.
                ServiceProgressDialog.dismissFullScreenDialog();
                if (isDirectionWaiting(direction))
                    BaseActivity.replaceFragment(activity, WaitingRoomFragment.getInstance());
                else if (!isDirectionSessionDetail(direction)) {
                    BaseActivity.replaceFragment(activity, DashboardFragment.getInstance());
                }
            }
        });
    }

    // Turns the screen on and keeps it on until clearScreenOnFlag runs, since the lock is acquired
    // with no timeout. Each call builds a new lock and replaces mScreenLock, so clearScreenOnFlag
    // releases only the newest one. A missing power service skips the lock, and any exception is
    // logged.
    public void putScreenOnFlag(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // FULL_WAKE_LOCK keeps screen and keyboard bright, ACQUIRE_CAUSES_WAKEUP turns the
                // screen on at acquire time, and ON_AFTER_RELEASE lets it stay on briefly after
                // release.
                mScreenLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
                if (mScreenLock != null)
                    mScreenLock.acquire();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void clearScreenOnFlag() {
        if (mScreenLock != null) try {
            // Releasing a lock that is not held throws a RuntimeException; the catch swallows it,
            // so calling this twice or before putScreenOnFlag does nothing.
            mScreenLock.release();
        } catch (Throwable ignored) {
        }
    }

    //FETCH TOKEN FOR CALL
    private void getToken(FragmentActivity activity, String mid, String vezoID, String visitKey, OnLoadDataListener dataLoadListener) {
        // Keeps only the part after the first slash: "room/123" becomes "123", and "a/b/c" becomes
        // "b". For "room/" the split drops the trailing empty part, index 1 throws, the exception
        // is logged and mid is sent unchanged.
        try {
            if (TextUtils.isValidValues(mid) && mid.contains("/"))
                mid = mid.split("/")[1];
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            // Stored before posting, so getTokenCallback notifies this listener unless a later
            // request replaces it first.
            mDataLoadListener = dataLoadListener;
            BaseService service = new BaseService(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(MID, mid);
            jsonObject.put(VISIT_KEY, visitKey);
            jsonObject.put(VEZO_ID, vezoID);
            String tokenUrl = AppUrls.getTokenUrl();
            // A logged-in user's token is appended as an extra query parameter; guests post to the
            // bare URL.
            tokenUrl = DocToMeApplication.isLoggedIn() ? tokenUrl + "&token=" + AppData.getUserToken() : tokenUrl;
            // The string names the public getTokenCallback below and must stay in step with it.
            // False sits where performCheckOutRoom passes its showProgress flag.
            service.postWithJson(tokenUrl, jsonObject, new ServiceCallBack(this, "getTokenCallback"), TokenModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Copies the reply into the TokenModel singleton before notifying, so the routing lambda in
    // handleCallDirection reads this reply's code and message.
    public void getTokenCallback(Object object, Object response) {
        TokenModel.getInstance().setList((TokenModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
    }

    // Announces this visitor joining the session. Every field comes from OpenVidManager, so
    // startCall must have stored the visit key, vezo id and user name first.
    public void joinSession(FragmentActivity activity, OnLoadDataListener dataLoadListener) {
        try {
            Logger.log(TAG + "joinSession");
            mDataLoadListener = dataLoadListener;
            BaseService service = new BaseService(activity);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
            jsonObject.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
            jsonObject.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
            // The flag is sent only when true; otherwise the key is left out of the body.
            if (TokenModel.getInstance().isSessionStartedInCall())
                jsonObject.put(SESSION_STARTED_IN_THIS_CALL, 1);
            jsonObject.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
            jsonObject.put(ID, OpenVidManager.getInstance().getVisitorId());
            jsonObject.put(STREAM_ID, OpenVidManager.getInstance().getStreamId());
            // Fills the URL's placeholder with the user token, or with an empty string for guests.
            String joinSessionUrl = String.format(AppUrls.joinSessionUrl(), DocToMeApplication.isLoggedIn() ? AppData.getUserToken() : "");
            service.postWithJson(joinSessionUrl, jsonObject, new ServiceCallBack(this, "joinSessionCallback"), JoinSessionModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // For logged-in users the server's id and UUID replace the stored visitor ids, so later ping,
    // leave and check-out requests send them. The listener runs before isNegativeCode, whose
    // result is dropped.
    public void joinSessionCallback(Object object, Object response) {
        JoinSessionModel.getInstance().setList((JoinSessionModel) response);
        if (DocToMeApplication.isLoggedIn()) {
            OpenVidManager.getInstance().setVisitorID(JoinSessionModel.getInstance().getID());
            OpenVidManager.getInstance().setVisitorUUID(JoinSessionModel.getInstance().getUUID());
        }
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
        isNegativeCode(JoinSessionModel.getInstance().response.code, JoinSessionModel.getInstance().response.message);
    }

    // Tells the server this visitor left, using the same visitor fields that joinSession sent.
    public void leaveSession(FragmentActivity activity, OnLoadDataListener dataLoadListener) {
        try {
            mDataLoadListener = dataLoadListener;
            BaseService service = new BaseService(activity);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
            jsonObject.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
            jsonObject.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
            // update_status 1 is added only when the token reply marked this user as host.
            if (TokenModel.getInstance().isHost())
                jsonObject.put(UPDATE_STATUS, 1);
            jsonObject.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
            jsonObject.put(ID, OpenVidManager.getInstance().getVisitorId());
            String leaveSessionUrl = String.format(AppUrls.leaveSessionUrl(), DocToMeApplication.isLoggedIn() ? AppData.getUserToken() : "");
            service.postWithJson(leaveSessionUrl, jsonObject, new ServiceCallBack(this, "leaveSessionCallback"), LeaveSessionModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // The listener is notified first, then the ping timer is stopped, so no further pings go out
    // once the leave reply has arrived.
    public void leaveSessionCallback(Object object, Object response) {
        LeaveSessionModel.getInstance().setList((LeaveSessionModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
        stopCallTimer();
        isNegativeCode(LeaveSessionModel.getInstance().response.code, LeaveSessionModel.getInstance().response.message);
    }

    // Starts or restarts the repeating ping for the current call, using the ping period from the
    // last token reply, so it needs a completed getToken.
    public void startCallTimer(FragmentActivity activity) {
        mActivity = activity;
        int pingTime = TokenModel.getInstance().getPingTime();
        // A new Timer is built whenever the ping time is positive, replacing any existing one. The
        // first ping fires at once (delay 0), then every pingTime seconds, e.g. 30 gives a 30000
        // ms period. A ping time of 0 or less makes scheduleAtFixedRate throw
        // IllegalArgumentException, which is only logged, so no pings run.
        if (mTimer == null || pingTime > 0) {
            // When a timer already exists and the ping time is 0 or less, this block is skipped
            // and the running timer keeps its old period.
            try {
                // The task reads mActivity when it runs, so a later startCallTimer call changes
                // the activity it uses.

                if (mTimer != null)
                    mTimer.cancel();
                mTimer = new Timer();
                CallTimerTask mCallTimerTask = new CallTimerTask();
                mTimer.scheduleAtFixedRate(mCallTimerTask, 0, pingTime * 1000);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Clearing the field lets the next startCallTimer build a fresh Timer, because a cancelled
    // Timer cannot schedule new tasks.
    public void stopCallTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    // Runs on the Timer's own background thread. Each tick pings with no listener, which also sets
    // mPingServiceListener to null, then calls LockScreen.enableLock with the stored activity.
    private class CallTimerTask extends TimerTask {

        @Override
        public void run() {
            // mActivity's declared type is FragmentActivity, so Java picks the FragmentActivity
            // overload over the Context one for this call.
            getInstance().performPing(mActivity, null);
            LockScreen.enableLock(mActivity);
        }
    }

    // Looks up a room by visit key with a GET request; showProgress is passed straight to
    // BaseService.
    public void performSearchRoom(FragmentActivity activity, String visitKey, boolean isRouter, boolean showProgress, OnLoadDataListener dataLoadListener) {
        try {
            mDataLoadListener = dataLoadListener;
            BaseService service = new BaseService(activity);
            String searchRoomUrl = String.format(AppUrls.searchRoomUrl(), visitKey);
            // With isRouter the visit-key lookup URL is used instead of the room search URL; both
            // are filled with the same visit key.
            if (isRouter)
                searchRoomUrl = String.format(AppUrls.getVisitKeyUrl(), visitKey);
            service.get(searchRoomUrl, new ServiceCallBack(CallingUtil.this, "roomAvailableCallback"), SearchRoomModel.getInstance(), showProgress);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Stores the reply in SearchRoomModel, then notifies the shared listener.
    public void roomAvailableCallback(Object tag, Object response) {
        SearchRoomModel.getInstance().setList((SearchRoomModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
    }

    // Checks the visitor into a room once the FCM token is known, sending it as device info so the
    // server has this device's push token.
    public void performCheckInRoom(FragmentActivity activity, String vezoID, String visitKey, String patUsername, OnLoadDataListener dataLoadListener) {
        getInstance().getFcmToken(token -> {
            // If the token is empty or invalid, nothing is posted and the listener is never
            // called, so the caller gets no reply at all.
            if (TextUtils.isValidValues(token)) {
                try {
                    // Set only after the token arrives, so a request started in the meantime can
                    // be overwritten. Inside the lambda, this is still the CallingUtil instance.
                    mDataLoadListener = dataLoadListener;
                    BaseService service = new BaseService(activity);
                    JSONObject mainObject = new JSONObject();
                    mainObject.put(VISIT_KEY, visitKey);
                    mainObject.put(VEZO_ID, vezoID);
                    mainObject.put(USER_NAME, patUsername);
                    mainObject.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
                    mainObject.put(PLATFORM, "android");
                    // profile_uuid is the attachment id held in UploadFileModel from an earlier
                    // upload.
                    mainObject.put("profile_uuid", UploadFileModel.getInstance().getAttachmentId());
                    JSONObject deviceInfo = new JSONObject();
                    // Builds the nested object {"push_token": token} sent as device_info.
                    deviceInfo.put(PUSH_TOKEN_KEY, token);
                    mainObject.put(DEVICE_INFO, deviceInfo);
                    service.postWithJson(AppUrls.checkInRoomUrl(), mainObject, new ServiceCallBack(this, "checkInRoomCallback"), CheckInRoomModel.getInstance(), false);

                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else
                Logger.log("Invalid FCM Token");
        });

    }

    public void checkInRoomCallback(Object object, Object response) {
        // OpenVidManager is cleared before the reply is stored and the listener runs.
        OpenVidManager.getInstance().onClear();
        CheckInRoomModel.getInstance().setList((CheckInRoomModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
    }

    // Ping from a screen; forwards the activity with no plain Context.
    public void performPing(FragmentActivity activity, OnLoadDataListener dataLoadListener) {
        performPing(activity, null, dataLoadListener);
    }

    // Ping from a Context that is not a FragmentActivity; forwards it as the fallback context.
    public void performPing(Context context, OnLoadDataListener dataLoadListener) {
        performPing(null, context, dataLoadListener);
    }

    // Posts a ping with the stored visit fields once the FCM token arrives. Unlike check-in, the
    // ping is sent even when the token is empty.
    public void performPing(FragmentActivity activity, Context context, OnLoadDataListener dataLoadListener) {
        getInstance().getFcmToken(token -> {
            try {
                // Set inside the token callback, so the listener is replaced only when the ping is
                // actually built.
                mPingServiceListener = dataLoadListener;
                // The activity wins when both are given; the context is used only when the
                // activity is null.
                BaseService service = new BaseService(activity == null ? context : activity);

                JSONObject mainObject = new JSONObject();
                mainObject.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
                mainObject.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
                mainObject.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
                mainObject.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
                mainObject.put(ID, OpenVidManager.getInstance().getVisitorId());

                JSONObject deviceInfo = new JSONObject();
                deviceInfo.put(PUSH_TOKEN_KEY, token);
                mainObject.put(DEVICE_INFO, deviceInfo);

                String pingUrl = String.format(AppUrls.pingUrl(), DocToMeApplication.isLoggedIn() ? AppData.getUserToken() : "");
                service.postWithJson(pingUrl, mainObject, new ServiceCallBack(this, "pingCallback"), PingDataModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });

    }

    // Stores the reply in PingDataModel and notifies the ping listener, which stays null for ticks
    // from CallTimerTask.
    public void pingCallback(Object object, Object response) {
        PingDataModel.getInstance().setList((PingDataModel) response);
        Logger.log(TAG + "pingCallback");
        if (mPingServiceListener != null)
            mPingServiceListener.onLoadSuccess();
    }

    // HANDLING SYSTEM ALERT PERMISSION OVER OTHER APPS
    public static boolean isSystemAlertPermissionGranted(Context context) {
        // True when the app may draw over other apps.
        return Settings.canDrawOverlays(context);
    }

    // Opens the system settings page for this package so the user can allow drawing over other
    // apps; the result returns to the activity's onActivityResult under request code 10031.
    private static void requestSystemAlertPermission(Activity activity) {
        if (activity == null)
            return;
        final String packageName = activity.getPackageName();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
        activity.startActivityForResult(intent, 10031);
    }

    // Shows the information dialog only when overlay permission is missing, and opens settings
    // only when the user confirms with CONFIRM_YES.
    public void showOverlayPermissionDialog(FragmentActivity activity) {

        if (!isSystemAlertPermissionGranted(activity))
            DialogUtil.showInformationDialog(activity, "Permission required", Constants.INFO_DIALOG_MSG, result -> {
                if (result == DialogUtil.CONFIRM_YES)
                    requestSystemAlertPermission(activity);
            });
    }

    //FLOATING WINDOW SERVICE STOP METHOD
    public static void stopVoipService(FragmentActivity activity) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; posting delays the stop until the current message finishes.
        if (activity != null)
            new Handler().post(() -> activity.stopService(new Intent(activity, FloatingVoipService.class)));

    }

    // Fetches the FCM token and hands it to the listener from the completion callback, whether the
    // task succeeded or not.
    public void getFcmToken(GetFcmTokenListener getFcmTokenListener) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            // The token stays an empty string when the task fails or its result is null, so
            // listeners must check it, as performCheckInRoom does.
            String token = "";
            if (!task.isSuccessful()) {
                token = "";
                Logger.log("getInstanceId failed");
                Logger.logException(task.getException());

            } else if (task.getResult() != null) {
                token = task.getResult().getToken();

                Logger.log("FCM TOKEN::: fetched");
            }

            if (getFcmTokenListener != null)
                getFcmTokenListener.onTokenFetch(token);
        }).addOnFailureListener(e -> {
            // The failure listener only logs; the completion listener above still calls the caller
            // with the empty token.
            Logger.log("FCM TOKEN::: " + "FAILURE");
            Logger.logException(e);
        });
    }

    // Called once per getFcmToken request with the token, or an empty string on failure.
    public interface GetFcmTokenListener {
        void onTokenFetch(String token);
    }

    // Stores the call details in OpenVidManager, subscribes to Pusher for the session, then
    // requests the token and routes. Does nothing for a null activity.
    public void startCall(FragmentActivity activity, String direction, String patUserName, String sessionId, String vezoId, String visitKey) {
        if (activity == null)
            return;

        // Everything runs in one posted message on the calling thread's Looper, so the details are
        // stored before handleCallDirection starts the token request.
        new Handler().post(() -> {
            OpenVidManager.getInstance().setPatUsername(patUserName);
            OpenVidManager.getInstance().setSessionId(sessionId);
            OpenVidManager.getInstance().setVisitKey(visitKey);
            OpenVidManager.getInstance().setVezoId(vezoId);
            PusherUtil.initPusherListener(activity, sessionId);
            handleCallDirection(activity, direction, patUserName, sessionId, visitKey, vezoId);
        });
    }

    // Restarts a call with the details already held in OpenVidManager, for example after returning
    // to the app.
    public void startCallFromPrefs(FragmentActivity activity, String direction) {

        startCall(activity, direction, OpenVidManager.getInstance().getPatUserName(), OpenVidManager.getInstance().getSessionId(), OpenVidManager.getInstance().getVezoId(), OpenVidManager.getInstance().getVisitKey());
    }

    // Asks for camera, microphone and internet permissions through TedPermission.
    public void checkPermissions(FragmentActivity activity) {
        if (activity == null)
            return;

        TedPermission.with(activity).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Logger.log("Calling Util TedPermission onPermissionGranted");
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Logger.log("Calling Util TedPermission onPermissionDenied");
                // A denial immediately asks again, so the prompt repeats until every permission is
                // granted.
                getInstance().checkPermissions(activity);

            }

        }).setDeniedMessage("If you reject permission, you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]").setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET).check();
    }

    // Checks the visitor out of the room using the stored visit key, vezo id and visitor ids.
    public void performCheckOutRoom(FragmentActivity activity, boolean showProgress, OnLoadDataListener dataLoadListener) {
        try {
            mDataLoadListener = dataLoadListener;
            BaseService service = new BaseService(activity);

            JSONObject mainObject = new JSONObject();
            mainObject.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
            mainObject.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
            mainObject.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
            mainObject.put(ID, OpenVidManager.getInstance().getVisitorId());
            service.postWithJson(AppUrls.checkOutRoomUrl(), mainObject, new ServiceCallBack(this, "checkOutRoomCallback"), GeneralModel.getInstance(), showProgress);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Stores the reply in GeneralModel, notifies the shared listener, then runs the session-ended
    // check on the general code and message.
    public void checkOutRoomCallback(Object object, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
        isNegativeCode(Constants.getGeneralCode(), Constants.getGeneralMsg());
    }

    // Tears down call state: Pusher first, then the call engine and OpenVidManager, then the
    // stored call flags, the floating call service and the chat.
    public void clearCallData(FragmentActivity activity) {
        //UNSUBSCRIBE PUSHER
        PusherUtil.unSubscribePusher();

        OpenViduCallEngine.Instance().onClearData();
        OpenVidManager.getInstance().onClear();

        // Resets the visit flags so the next call starts with no reason, recording or attachment
        // marked and the user not in a call.
        DocToMeApplication.prefs.setReasonAdded(false);
        DocToMeApplication.prefs.setAudioRecorded(false);
        DocToMeApplication.prefs.setDocAttached(false);
        DocToMeApplication.prefs.setUserInCall(false);
        if (activity != null)
            stopVoipService(activity);
        ChatUtil.getInstance().clearChat();
    }

    // True only when direction equals DIRECTION_MAIN_ACTIVITY; the helpers below test the other
    // direction constants the same way.
    public static boolean isDirectionMainActivity(String direction) {
        return TextUtils.areTwoStringEqual(direction, DIRECTION_MAIN_ACTIVITY);
    }

    private static boolean isDirectionCheckIn(String direction) {
        return TextUtils.areTwoStringEqual(direction, DIRECTION_CHECK_IN_FRAG);
    }

    public static boolean isDirectionWaiting(String direction) {
        return TextUtils.areTwoStringEqual(direction, DIRECTION_WAITING_FRAG);
    }

    public static boolean isDirectionSessionDetail(String direction) {
        return TextUtils.areTwoStringEqual(direction, DIRECTION_SESSION_DETAIL);
    }

    // Wraps the title in a Spannable; color is a color resource id, resolved through the context.
    static Spannable getActionText(Context context, String title, int color) {
        Spannable spannable;
        spannable = new SpannableString(title);
        // The color span is applied only on API 25 (N_MR1) or newer; older devices get the plain
        // title.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            spannable.setSpan(new ForegroundColorSpan(context.getColor(color)), 0, spannable.length(), 0);
        }
        return spannable;
    }

    // Tells the server the incoming call was declined, identifying the visitor by the stored UUID
    // and id.
    public void performRejectCall(Context context, OnLoadDataListener dataLoadListener) {
        try {
            mDataLoadListener = dataLoadListener;
            Logger.log("performRejectCall");
            BaseService service = new BaseService(context);
            JSONObject jsonObject = new JSONObject();
            // Uses the keys visitor_uuid and visitor_id, not the uuid and id keys sent by the
            // other requests.
            jsonObject.put("visitor_uuid", OpenVidManager.getInstance().getVisitorUUID());
            jsonObject.put("visitor_id", OpenVidManager.getInstance().getVisitorId());
            service.postWithJson(AppUrls.callCancelUrl(), jsonObject, new ServiceCallBack(this, "rejectCallback"), GeneralModel.getInstance(), false);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void rejectCallback(Object object, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (mDataLoadListener != null)
            mDataLoadListener.onLoadSuccess();
    }

    // Sends the whole task to the background while the keyguard is showing; otherwise does
    // nothing.
    public void moveAppToBackOnLoc(FragmentActivity activity) {
        if (activity == null)
            return;

        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM != null && myKM.inKeyguardRestrictedInputMode())
            activity.moveTaskToBack(true);
    }

    // False for a null activity or a missing keyguard service, so a null caller is treated as
    // unlocked.
    public boolean isPhoneLocked(FragmentActivity activity) {
        if (activity == null)
            return false;

        KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return myKM != null && myKM.inKeyguardRestrictedInputMode();
    }

    // True only when the stored in-call flag is set and OpenVidManager reports the call fragment
    // open.
    public boolean isUserInCall() {
        return DocToMeApplication.prefs.isUserInCall() && OpenVidManager.getInstance().isCallFragOpen();
    }

    public void updateFcmForProvider(FragmentActivity activity, OnLoadDataListener dataLoadListener) {
        updateFcmForProvider(activity, null, dataLoadListener);
    }

    public void updateFcmForProvider(Context context, OnLoadDataListener dataLoadListener) {
        updateFcmForProvider(null, context, dataLoadListener);
    }

    // Sends the current FCM token to the server, preferring the activity over the context like
    // performPing. The token is sent even when empty.
    public void updateFcmForProvider(FragmentActivity activity, Context context, OnLoadDataListener dataLoadListener) {
        getInstance().getFcmToken(token -> {
            try {
                mUpdateFcmListener = dataLoadListener;
                BaseService service = new BaseService(activity == null ? context : activity);
                JSONObject mainObject = new JSONObject();
                mainObject.put(FCM_ID, token);
                String pingUrl = String.format(AppUrls.getFcmUpdateUrl(), DocToMeApplication.isLoggedIn() ? AppData.getUserToken() : "");
                service.postWithJson(pingUrl, mainObject, new ServiceCallBack(this, "updateFcmCallback"), GeneralModel.getInstance(), false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    // Stores the reply in GeneralModel and notifies the listener from the last update request.
    public void updateFcmCallback(Object object, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);
        Logger.log(TAG + "pingCallback");
        if (mUpdateFcmListener != null)
            mUpdateFcmListener.onLoadSuccess();
    }

    // Returns false for every input; the session-ended check runs, but its result is discarded.
    public boolean isNegativeCode(String code, String message) {
        isSessionEnded(code, message);
        return false;
    }

    private static final String ALREADY_END_MSG = "Session already finished";

    // Both must match: Constants.NEGATIVE_CODE together with a different message returns false.
    public static boolean isSessionEnded(String code, String message) {
        return TextUtils.areTwoStringEqual(code, Constants.NEGATIVE_CODE) && TextUtils.areTwoStringEqual(message, ALREADY_END_MSG);
    }

    // Picks the mic icon for on and the slashed icon for off.
    public static int getMicImage(boolean isMicOn) {
        return isMicOn ? R.drawable.ic_mic : R.drawable.ic_mic_slash;
    }
}
