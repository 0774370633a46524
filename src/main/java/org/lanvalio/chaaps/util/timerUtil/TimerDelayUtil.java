/*
 * Runs one delayed action at a time on a java.util.Timer through a shared singleton. Each
 * startProcess call cancels any pending timer, stores the new listener and schedules a task that
 * calls it once the delay passes. The task then cancels the timer if that timer is still its own.
 * A negative delay makes Timer.schedule throw, and that exception is caught and logged.
 */
package org.lanvalio.chaaps.util.timerUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.lanvalio.chaaps.util.Logger;

public class TimerDelayUtil {
    private static TimerDelayUtil _instance = new TimerDelayUtil();
    private Timer mTimer;
    private boolean mIsAlreadyCalling = false;
    private OnPerformActionAfterDelay mActionListener;

    private TimerDelayUtil() {
    }

    public static TimerDelayUtil getInstance() {
        return _instance;
    }

    private class CustomTimerTask extends TimerTask {
        /**
         * Captured when the task is built, right after its timer is assigned, so run only cancels
         * its own timer and never a newer one started while the action was running.
         */
        private final Timer mOwner = mTimer;

        @Override
        public void run() {
            if (!mIsAlreadyCalling) {
                mIsAlreadyCalling = true;
                if (mActionListener != null) {
                    mActionListener.performAction();
                }
                synchronized (TimerDelayUtil.this) {
                    if (mTimer == mOwner) {
                        removeProcess();
                    }
                }
                mIsAlreadyCalling = false;
            }
        }
    }

    public synchronized void startProcess(int millSecond, OnPerformActionAfterDelay actionListener) {
        try {
            removeProcess();
            mActionListener = actionListener;
            if (mTimer == null) {
                mTimer = new Timer();
                CustomTimerTask customTimerTask = new CustomTimerTask();
                mTimer.schedule(customTimerTask, millSecond);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void removeProcess() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
