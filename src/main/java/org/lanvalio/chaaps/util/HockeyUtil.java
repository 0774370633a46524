/*
 * Holds service endpoint strings and chooses between a live and a development app secret.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class HockeyUtil {

    public static String URL = "https://sdk.hockeyapp.net";
    public static String FEEDBACK_URL = "https://rink.hockeyapp.net/api/2/apps/%s/feedback";
    private static final String LIVE_SECRET = "LIVE_APP_SECRET_PLACEHOLDER";
    private static final String DEV_SECRET = "DEV_APP_SECRET_PLACEHOLDER";

    /**
     * Picks the live secret only when the saved base URL contains "api" and BuildUtil.isLive() is
     * true. An empty URL or any other case gives the development secret.
     */
    private static String getAppSecret() {
        String baseUrl = DocToMeApplication.prefs.getBaseUrl();
        if(baseUrl.isEmpty()) {
            return DEV_SECRET;
        }
        if(baseUrl.contains("api") && BuildUtil.isLive()) {
            return LIVE_SECRET;
        }
        return DEV_SECRET;
    }
}
