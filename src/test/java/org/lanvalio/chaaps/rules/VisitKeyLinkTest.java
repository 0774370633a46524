package org.lanvalio.chaaps.rules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

/** SplashActivity takes the visit key after "?mid=", otherwise from the link's last path segment (a trailing slash is dropped). */
@RunWith(RobolectricTestRunner.class)
public class VisitKeyLinkTest {

    @Test
    public void keyFromMidOrLastPathSegment() {
        String key = AppHost.scheduleSession("Link forms");
        AppHost host = new AppHost();
        for (String link : new String[]{"http://127.0.0.1/join?mid=" + key, "http://127.0.0.1/join/" + key,
                "http://127.0.0.1/join/" + key + "/"}) {
            OpenVidManager.getInstance().clearTempData();
            host.launch(link);
            host.waitFor(link + " looked up", 10000, () -> key.equals(OpenVidManager.getInstance().tempVisitKey));
        }
    }
}
