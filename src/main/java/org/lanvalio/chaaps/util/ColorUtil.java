/*
 * Wraps ContextCompat colour and drawable lookups so that a null context returns 0 or null instead
 * of making the call.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import org.doctome.telemed.R;

public class ColorUtil {

    public static int getColor(Context context, int colorId) {

        // A colour int of 0 is fully transparent, so a null context gives an invisible colour
        // rather than an exception.
        if (context != null)
        	
            return ContextCompat.getColor(context, colorId);
        else
            return 0;
    }

    public static Drawable getDrawable(Context context, int drawableId) {

        // Returns null when there is no context, so callers must check the drawable before using
        // it.
        if (context != null)
            return ContextCompat.getDrawable(context, drawableId);
        else
            return null;
    }

    public static int getWColor(Context context) {

        if (context != null)
            return ContextCompat.getColor(context, R.color.white);
        else
            return 0;
    }
    


    public static int getBColor(Context context) {

        if (context != null)
            return ContextCompat.getColor(context, R.color.black);
        else
            return 0;
    }


    
    
    
    
}
