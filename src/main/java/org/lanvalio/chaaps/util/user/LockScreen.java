/*
 * Locks the app once a timeout, stored in prefs in seconds, runs out. A singleton countdown on a
 * Handler reschedules itself about once a second until its stop time. onFinish then sets the
 * locked flag in prefs and opens the PIN screen when the app is in the foreground with no active
 * call. setBgTime stamps the current time, and handleTimeOut later either resumes the countdown
 * minus the elapsed time or locks at once. enableLock and disableLock restart or stop the
 * countdown and set the lock-enabled flag.
 */
package org.lanvalio.chaaps.util.user;

import static org.lanvalio.chaaps.activities.DocToMeApplication.prefs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import java.util.Objects;

import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.ProviderUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.util.Logger;
import org.lanvalio.chaaps.util.appBackground.Foreground;

public class LockScreen {

    public static final long SNOOZE_TIME = 2 * 15 * 60 * 1000;    //2*15 min.
    private static LockScreen _obj;
    /**
     * Milliseconds already elapsed before a restart; set by handleTimeOut, then used and reset to
     * zero by the next start.
     */
    private static long skipTime = 0;
    /**
     * Replaced on every getInstance call, so onFinish opens the PIN screen on the most recent
     * activity passed in.
     */
    private static FragmentActivity mCallingSource;
    private final long mCountdownInterval = 1000;
    private final int MSG = 1;
    private long mMillisInFuture = 0;              //in millisecond
    private long mStopTimeInFuture;
    /**
     * Bound to the looper of the thread that first builds the singleton; requireNonNull throws if
     * that thread has no looper.
     */
    private Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(Message msg) {
            final long millisLeft = mStopTimeInFuture - System.currentTimeMillis();
            if (millisLeft <= 0) {
                onFinish();
            } else if (millisLeft < mCountdownInterval) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(MSG), millisLeft);
            } else {
                long lastTickStart = System.currentTimeMillis();
                onTick(millisLeft);

                // take into account user's onTick taking time to execute
                long delay = lastTickStart + mCountdownInterval - System.currentTimeMillis();

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0) delay += mCountdownInterval;

                // Example: if onTick takes 1,300 ms, the delay is -300, the loop adds 1,000, and
                // the next tick is sent after 700 ms.
                sendMessageDelayed(obtainMessage(MSG), delay);
            }
        }
    };

    private LockScreen() {
    }

    public static LockScreen getInstance(FragmentActivity fragmentActivity) {
        mCallingSource = fragmentActivity;
        if (_obj == null)
            _obj = new LockScreen();
        return _obj;
    }

    public static void handleTimeOut(Activity activity) {
        if (DocToMeApplication.isLoggedIn() && !prefs.getScreenLocked() && prefs.getLongWithKey("appTimeoutKey") != 0) {
            // Example: stamp 1,000,000 ms with a 300 s timeout gives timeOut 1,300,000. Resuming
            // at 1,100,000 gives skipTime 100,000, so the restarted countdown ends at timeOut.
            long timeOut = prefs.getLongWithKey("appTimeoutKey") + (prefs.getLastSavedTime() * 1000L);
            long currentTime = System.currentTimeMillis();
            if (timeOut > currentTime) {
                skipTime = currentTime - prefs.getLongWithKey("appTimeoutKey");
                LockScreen.getInstance((FragmentActivity) activity).cancel();
                LockScreen.getInstance((FragmentActivity) activity).start();
            } else if (currentTime > timeOut) {
                prefs.setScreenLocked(true);
            }
        }
    }

    public static void setBgTime() {
        // Stamps only while logged in and unlocked; handleTimeOut reads this key and does nothing
        // while it is 0.
        if (DocToMeApplication.isLoggedIn() && !prefs.getScreenLocked()) {
            prefs.putLongKey("appTimeoutKey", System.currentTimeMillis());
        }
    }

    private void onTick(long millisUntilFinished) {
        // Respond to intervals
    }

    /*
Cancel the countdown
*/
    public final void cancel() {
        mHandler.removeMessages(MSG);
    }

    public final synchronized void start() {
        if (mMillisInFuture != 0) {
            mHandler.removeMessages(MSG);
        }
        mMillisInFuture = prefs.getLastSavedTime() * 1000L;  //convert seconds to millisecond
        mStopTimeInFuture = System.currentTimeMillis() + mMillisInFuture;
        // Example: a 300 s timeout with skipTime 100,000 gives a stop time 200,000 ms from now.
        mStopTimeInFuture -= skipTime;
        skipTime = 0;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /*
    On countdown finished, lock the screen and show the pin screen
    * */

    private void onFinish() {
        mHandler.removeMessages(MSG);
        if (!prefs.getScreenLocked()) {
            // The locked flag is set before the checks below, so it stays set even when no PIN
            // screen is opened.
            prefs.setScreenLocked(true);
            if (!prefs.isAppExit() && mCallingSource != null) {
                final Foreground foreground = Foreground.get((DocToMeApplication) mCallingSource.getApplicationContext());
                // In the background or during a call, the app is locked but no PIN screen is
                // opened here.
                if (!foreground.isForeground() || CallingUtil.getInstance().isUserInCall()) {
                    Logger.log("Screen Lock enable qb calling enable");
                    return;
                }
                if (!prefs.isLockEnableOutFromApp()) {
                    ProviderUtil.invokePinScreen(mCallingSource);
                } else {
                    Logger.log("Screen Lock enable out from application");
                }
            } else {
                Logger.log("Screen Lock enable not exit and source null");

            }
        }
    }

    public static void enableLock(FragmentActivity source) {
        if (DocToMeApplication.isNotLoggedIn()) return;

        if (DocToMeApplication.isLoggedIn()) {
            // if not locked, reset timer
            if (!prefs.getScreenLocked()) {
                LockScreen.getInstance(source).cancel();
                LockScreen.getInstance(source).start();
            }
            prefs.setScreenLockEnabled(true);
        }
    }


    public static void disableLock(FragmentActivity source) {
        // The countdown is stopped only when the screen is not locked; the lock-enabled flag is
        // cleared in either case.
        if (!prefs.getScreenLocked()) {
            LockScreen.getInstance(source).cancel();
            prefs.setScreenLocked(false);
        }
        prefs.setScreenLockEnabled(false);
    }

}
