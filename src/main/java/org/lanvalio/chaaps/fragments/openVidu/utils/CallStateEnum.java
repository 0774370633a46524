/*
 * Call states delivered to OnCallStateChangeListener.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

public enum CallStateEnum {
    Idle,
    Connecting,
    Connected,
}
