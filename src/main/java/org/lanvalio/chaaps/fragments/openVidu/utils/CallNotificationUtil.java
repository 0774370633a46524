/*
 * Eagerly created singleton reached through getInstance; the private constructor blocks any other
 * instance.
 */
package org.lanvalio.chaaps.fragments.openVidu.utils;

public class CallNotificationUtil {
    private static final CallNotificationUtil ourInstance = new CallNotificationUtil();

    public static CallNotificationUtil getInstance() {
        return ourInstance;
    }

    private CallNotificationUtil() {
    }

    void onClear() {

    }
}
