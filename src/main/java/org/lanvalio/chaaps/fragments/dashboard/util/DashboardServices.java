/*
 * Service class for the dashboard that only passes its activity to BaseService, casting it to
 * FragmentActivity.
 */
package org.lanvalio.chaaps.fragments.dashboard.util;

import androidx.fragment.app.FragmentActivity;
import android.app.Activity;

import org.lanvalio.chaaps.services.BaseService;

public class DashboardServices extends BaseService {
    public DashboardServices(Activity activity) {
        // The cast throws ClassCastException if the activity is not a FragmentActivity.
        super((FragmentActivity) activity);
    }
}
