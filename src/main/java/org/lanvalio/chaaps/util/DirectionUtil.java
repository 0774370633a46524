/*
 * Stores a direction string in a Bundle under one fixed key and reads it back, yielding an empty
 * string for a null bundle or a missing key.
 */
package org.lanvalio.chaaps.util;

import android.os.Bundle;

public class DirectionUtil {

    public static void setArgumentForDirection(Bundle bundle, String from) {

        if (bundle != null)
            bundle.putString("direction_key", TextUtils.getValidText(from));
    }

    public static String getDirectionStringFromArgs(Bundle bundle) {

        if (bundle != null) {
            return bundle.getString("direction_key", "");
        }
        return "";
    }
}
