/*
 * Writes the server base URL and Pusher key into the application-wide AppPrefs, with one private
 * setter per server environment, each passing a host label through WebSchemeUtil.getUrl. Each
 * setter writes only when isLive() is false, and setServerUrl calls only the live setter.
 */
package org.lanvalio.chaaps.util;

import org.lanvalio.chaaps.activities.DocToMeApplication;

public class BuildUtil {

    private static final String RELEASE = "release";

    private static void setAlphaEnc() {

        if (!isLive()) {

            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-alpha"));
            DocToMeApplication.prefs.setPusherApiKey("YOUR_PUSHER_ALPHA_KEY");
        }

    }

    private static void setPrePodUrl() {
        if (!isLive()) {
            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-prepod"));
            DocToMeApplication.prefs.setPusherApiKey("YOUR_PUSHER_PREPOD_KEY");
        }

    }

    private static void setStgUrl() {
        if (!isLive()) {
            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api-staging"));
            DocToMeApplication.prefs.setPusherApiKey("YOUR_PUSHER_STAGING_KEY");
        }

    }

    private static void setLiveUrl() {
        if (!isLive()) {
            DocToMeApplication.prefs.setBaseUrl(WebSchemeUtil.getUrl("api"));
            DocToMeApplication.prefs.setPusherApiKey("YOUR_PUSHER_LIVE_KEY");
        }

    }

    public static void setServerUrl() {

        setLiveUrl();

    }


    /**
     * Returns a fixed true, which decides every !isLive() guard in this class.
     */
    public static boolean isLive() {

        return true;
    }

}
