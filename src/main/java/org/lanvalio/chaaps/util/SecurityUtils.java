/*
 * Turns FLAG_SECURE on and off for an activity's window, which hides the window's content from
 * screenshots and the recents view. setBlankWhenMinimize sets the flag only when
 * BuildUtil.isLive() is true, while clearSecurityFlags removes it on any build. clearSecurityFlags
 * also reports whether the flag had been set.
 */
package org.lanvalio.chaaps.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class SecurityUtils {

    /**
     * Marks the window as secure on live builds, hiding its content in screenshots and recents
     *
     * @param activity - Activity of current screen
     */
    public static void setBlankWhenMinimize(Activity activity) {
        // On builds where isLive() is false the window is left untouched, so screenshots still
        // work there.
        if (BuildUtil.isLive()) {
            // Passing FLAG_SECURE as both value and mask changes only that bit and leaves the
            // other window flags as they are.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Clear the flags related to security
     *
     * @param anActivity - Activity of current screen
     * @return - Boolean
     */
    public static boolean clearSecurityFlags(Activity anActivity) {
        Window window = anActivity.getWindow();
        // Masking the current flags with FLAG_SECURE tells whether the flag is set, without
        // touching any other bit.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            // True means the flag was set and is now cleared; false means nothing changed.
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPermissionsRequired(Context mContext) {
        int permCamera = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        int permAudioSet = ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int permAudioRec = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        int permInternet = ContextCompat.checkSelfPermission(mContext, Manifest.permission.INTERNET);
        int permReadPhnState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE);
        int permWriteStr = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permWifiState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_WIFI_STATE);

        return false;
    }
}
