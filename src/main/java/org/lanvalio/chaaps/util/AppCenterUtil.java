/*
 * Starts App Center crash reporting and analytics, choosing the app secret from the stored base
 * URL and the build type. It also offers calls that switch both services on or off and track named
 * events. The crash listener is registered before AppCenter.start, so it is already in place when
 * reporting begins.
 */
package org.lanvalio.chaaps.util;

import android.app.Application;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class AppCenterUtil {

    private final static String DEV_SECRET = "<APP_CENTER_DEV_SECRET>";
    private static final String LIVE_SECRET = "<APP_CENTER_LIVE_SECRET>";

    /**
     * Only a base URL containing "api" on a live build returns the live secret, and every other
     * case, an empty URL included, returns the dev one. A URL containing "api-dev2" also contains
     * "api", so on a live build it takes the live branch.
     */
    private static String getAppSecret() {
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        if(baseUrl.isEmpty()){
            return DEV_SECRET;
        }else if(baseUrl.contains("api") && BuildUtil.isLive()){
            return LIVE_SECRET;
        }else if(baseUrl.contains("api-dev2")){
            return DEV_SECRET;
        }
        
        return DEV_SECRET;
    }

    public static void initAppCenter(Application myApp) {
        try {
            // Every report is processed and sent without asking the user and with no attachments,
            // and its thread name is replaced by a fixed app label just before sending.
            Crashes.setListener(new CrashesListener() {
                @Override
                public boolean shouldProcess(ErrorReport report) {
                    return true;
                }

                @Override
                public boolean shouldAwaitUserConfirmation() {
                    return false;
                }

                @Override
                public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                    return null;
                }

                @Override
                public void onBeforeSending(ErrorReport report) {
                    if (report != null) {
                        report.setThreadName(getLogInfo());
                    }
                }

                @Override
                public void onSendingFailed(ErrorReport report, Exception e) {
                    Logger.log("onSendingFailed");
                }

                @Override
                public void onSendingSucceeded(ErrorReport report) {
                    Logger.log("onSendingSucceeded");
                }
            });
            AppCenter.start(myApp, getAppSecret(),
                    Analytics.class, Crashes.class);
        } catch (Exception e) {
            //let it go.
            Logger.logException(e);
        }
    }

    public static void updateCrashes(boolean shouldEnable) {
        // A single flag switches crash reporting and analytics together.
        Crashes.setEnabled(shouldEnable);
        Analytics.setEnabled(shouldEnable);
    }

    public static void logEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    private static String getLogInfo() {
        return "Doctome Veso App";
    }
}
