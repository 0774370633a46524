/*
 * Sets a header title through AQuery and clears the margins of a title view.
 */
package org.lanvalio.chaaps.util;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

public class HeaderInfoUtil {

    public static void setHeaderTitle(AQuery aq, int tt_apptitle, String title) {
        aq.id(tt_apptitle).text(title);
    }

    public static void setHeaderPadding(TextView tvTitle) {
        // Throws ClassCastException unless the view's layout params are LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTitle.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
    }
}
