/*
 * Supplies the notification icon and colour, plus a fixed list of string keys named care-plan
 * slugs.
 */
package org.lanvalio.chaaps.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.List;

import org.doctome.telemed.R;

public class NotificationUtil {

    public static final String INVITE = "invite";

    private static final String[] KEYS = {
            "goal",
            "guideline",
            "patient_goal",
            "patient_guideline",
            "patient_health_condi",
            "patient_tracker",
            "Screening"
    };

    /**
     * Arrays.asList is fixed-size and backed by KEYS, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> carePlanSlugKeys = Arrays.asList(KEYS);

    /**
     * Returns 0 for a null context. Any non-null context that is not a FragmentActivity fails the
     * cast with ClassCastException.
     */
    public static int getNotificationColor(Context context) {
        if (context == null) {
            return 0;
        } else {
            return ColorUtil.getColor((FragmentActivity) context, R.color.icon_color);
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

}
