package org.lanvalio.chaaps.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Sizes views as a share of the screen. The size methods are static and read the display
 * metrics, so they give the same answer whether called on an instance or on the class.
 */
public class ViewScaler {

    private final FragmentActivity mActivity;

    public ViewScaler(FragmentActivity activity) {
        mActivity = activity;
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float convertDpToPixel(int dp) {
        return dp * metrics().density;
    }

    /**
     * Example: 2.4 percent of a 1920 px tall screen at density 3 is 46.08 px, returned as 15.36 dp.
     */
    public static float getDpFromPercentageOfHeight(float percent) {
        return metrics().heightPixels * percent / 100f / metrics().density;
    }

    public static int getPixelsFromPercentageOfHeight(float percent) {
        return (int) (metrics().heightPixels * percent / 100f);
    }

    public static int getPixelsFromPercentageOfWidth(float percent) {
        return (int) (metrics().widthPixels * percent / 100f);
    }

    /**
     * Loads the drawable with its bounds set to its own size times scale.
     */
    public Drawable getDrawable(int resId, short scale) {
        Drawable drawable = ContextCompat.getDrawable(mActivity, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * scale, drawable.getIntrinsicHeight() * scale);
        }
        return drawable;
    }
}
