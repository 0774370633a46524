package org.lanvalio.chaaps.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import org.doctome.telemed.R;

public class LayoutUtil {

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * Paints the status bar with the dark primary colour. Only needs the window, so it may run
     * before the activity's super.onCreate.
     */
    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
