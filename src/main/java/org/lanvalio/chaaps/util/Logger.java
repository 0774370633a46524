package org.lanvalio.chaaps.util;

import android.util.Log;

/**
 * App-wide logging through android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "Telemed";

    public static void log(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void log(Exception e) {
        Log.d(TAG, "" + e);
    }

    /**
     * Logs the throwable with its stack trace; null is logged as "null".
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "" + e, e);
    }
}
