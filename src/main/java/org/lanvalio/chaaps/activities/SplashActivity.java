/*
 * Shows a splash screen for a fixed delay, then opens MainActivity. When the app is launched from
 * a link, it pulls a visit key out of the link and looks up the matching room while the timer
 * runs. The flags isServicePending and isScreenPending decide who opens the main screen. If the
 * timer ends first, it leaves that to the lookup callback; otherwise the timer opens it itself. A
 * successful lookup stores the session and room ids as temporary call data, and MainActivity is
 * started with ACTION_UPDATE_HOME.
 */
package org.lanvalio.chaaps.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.models.SearchRoomModel;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.BuildUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.TextUtils;
import org.lanvalio.chaaps.util.ToastUtil;
import org.lanvalio.chaaps.util.Util;
import org.lanvalio.chaaps.util.timerUtil.TimerDelayUtil;
import org.lanvalio.chaaps.util.volley.ServiceUtil;

public class SplashActivity extends FragmentActivity {
    /**
     * Action set on the MainActivity intent when the splash was opened from a link.
     */
    public static final String ACTION_UPDATE_HOME = "action_update_home";
    /**
     * Marker for the visit key inside a link; its five characters match the offset added in
     * handleCallInvokeFromUrl.
     */
    public static final String MID = "?mid=";

    private static final int DELAY_TIME = 3000;


    /**
     * Bound to the looper of the thread that creates the activity, so the timer's callback runs
     * splashRunnable on that thread.
     */
    private Handler mSplashTimeOutHandler = new Handler(Looper.myLooper());

    private AQuery mAQuery;
    private boolean isServicePending = false;
    private boolean isScreenPending = false;
    private boolean isOpenedFromLink;


    private Runnable splashRunnable = () -> {
        // When the timer is done, open the main screen now, or leave that to the lookup callback
        // if it is still pending. A screen the user already left with Back opens nothing.
        if (isFinishing()) {
            return;
        }
        if (!isServicePending) {
            invokeMainScreen(true);
        } else {
            isScreenPending = true;
        }
    };


    /**
     * invokes main activity
     */
    private void invokeMainScreen(boolean isDelayed) {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        if (isOpenedFromLink) {
            intent.setAction(ACTION_UPDATE_HOME);
        }
        startActivity(intent);
        // finish() is overridden to also cancel a queued splashRunnable.
        finish();
    }


    /**
     * this method is called when ever activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent intent = getIntent();

        mAQuery = new AQuery(this);
        // Existing call data is cleared before the link is handled, so any temporary data set
        // afterwards comes from this launch.
        OpenVidManager.getInstance().clearData();

        // Runs before the timer starts, so isServicePending is already set when splashRunnable can
        // first run.
        handleCallInvokeFromUrl();

        // removeCallbacks can only cancel a runnable already posted; if the timer fires later,
        // splashRunnable's isFinishing check stops it.
        TimerDelayUtil.getInstance().startProcess(DELAY_TIME, () -> {
            mSplashTimeOutHandler.post(splashRunnable);
        });

        // Restores the saved current user into AppData for a logged-in session.
        if (DocToMeApplication.prefs.isAppLoggedIn()) {
            AppData.getInstance().setAppCurrentUser(DocToMeApplication.prefs.getAppCurrentUser());
        }

        Logger.log(" My type: release");
        Util.setRightReserve(mAQuery);
    }

    private void handleCallInvokeFromUrl() {
        if (getIntent() != null && getIntent().getData() != null) {
            String appLinkAction = getIntent().getAction();
            Uri appLinkData = getIntent().getData();
            String link = "", visitKey = "";
            link = link + appLinkData;
            Logger.log("appLinkAction ::" + appLinkAction + " >> link :: " + link);
            try {
                if (link.contains(MID)) {
                    visitKey = link.substring(link.indexOf(MID) + 5);
                }
                if (!TextUtils.isTextValid(visitKey)) {
                    String[] linkArray = link.split("/");
                    visitKey = linkArray[linkArray.length - 1];
                }
                BuildUtil.setServerUrl();


                if (TextUtils.isTextValid(visitKey)) {
                    // Set before the lookup so a timer that fires meanwhile defers to the
                    // callback.
                    isServicePending = true;
                    isOpenedFromLink = true;
                    String finalLink = link;
                    CallingUtil.getInstance().performSearchRoom(this, visitKey, true,
                            false, () -> {
                                if (ServiceUtil.isValidCode(SearchRoomModel.getInstance().response.code)
                                        && SearchRoomModel.getInstance().isValidData()) {
                                    String sessionId = SearchRoomModel.getInstance().getVisitKey();
                                    String roomId = SearchRoomModel.getInstance().getVezoId();
                                    Logger.log("Room Id ::" + roomId + " >> sessionId :: " + sessionId);
                                    /*chk if room id is valid or not and route respectively*/
                                    if (TextUtils.isValidValues(sessionId, roomId)) {
                                        OpenVidManager.getInstance().setConsentCheck(SearchRoomModel.getInstance().getConsentKey());

                                        BuildUtil.setServerUrl();

                                        // If the manager already holds this same visit key and
                                        // room id, temporary data is cleared instead of being
                                        // stored again.
                                        if(TextUtils.areTwoStringEqual(OpenVidManager.getInstance().getVisitKey(), sessionId) &&
                                                TextUtils.areTwoStringEqual(OpenVidManager.getInstance().getVezoId(), roomId)){
                                            OpenVidManager.getInstance().clearTempData();
                                            Logger.log("vezo id and visit key are same");
                                        }else {
                                            OpenVidManager.getInstance().setTempData(sessionId, roomId, finalLink);
                                        }
                                        isServicePending = false;
                                        // Opens the main screen here only if the timer has already
                                        // fired; otherwise the timer opens it.
                                        if (isScreenPending) {
                                            invokeMainScreen(false);
                                        }
                                    } else {
                                        OpenVidManager.getInstance().clearTempData();
                                        isServicePending = false;
                                        showError();
                                    }
                                } else {
                                    OpenVidManager.getInstance().clearTempData();
                                    isServicePending = false;
                                    showError();
                                }
                            });
                } else {
                    // No key was found. The timer has not started yet, so isScreenPending is
                    // false, and the timer later opens the main screen as usual.
                    showError();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    }

    private void showError() {
        // The toast text comes from the message in SearchRoomModel's last response.
        ToastUtil.getInstance().showToastMsg(this, ServiceUtil.getServiceMsg(SearchRoomModel.getInstance().response.message));
        if (isScreenPending) {
            invokeMainScreen(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including the finish inside invokeMainScreen, so a queued splash
        // callback cannot open a second MainActivity.
        removeScreenHandler();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The queued runnable is cancelled before the back press closes the screen.
        removeScreenHandler();
        super.onBackPressed();
    }

    private void removeScreenHandler() {
        try {
            mSplashTimeOutHandler.removeCallbacks(splashRunnable);
        } catch (Exception ignored) {
        }
    }
}
