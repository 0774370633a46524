/*
 * Callback that TimerDelayUtil runs on its timer thread once the delay ends.
 */
package org.lanvalio.chaaps.util.timerUtil;

public interface OnPerformActionAfterDelay {
    void performAction();
}
