/*
 * Callback that receives each call state change as a CallStateEnum value.
 */
package org.lanvalio.chaaps.fragments.openVidu.interfaces;

import org.lanvalio.chaaps.fragments.openVidu.utils.CallStateEnum;

public interface OnCallStateChangeListener {
    void onStateChanged(CallStateEnum state);
}
