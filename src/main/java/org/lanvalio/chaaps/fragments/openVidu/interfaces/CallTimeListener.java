/*
 * Callback that receives the call's elapsed time already formatted as text.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

public interface CallTimeListener {
    void setCallTime(final String callTime);
}
