/*
 * Each test launches the app with a join link whose mid query parameter carries a visit key, then
 * polls until the expected fragment is on top. A scheduled key must lead to check-in with the
 * provider card and the key stored in OpenVidManager. An unscheduled key must leave the app on the
 * dashboard with a toast.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.top;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** P2: a visit link opens the check-in screen of its session; an unknown key shows the server's message and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class VisitLinkTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    @Test
    public void visitLinkOpensCheckIn() {
        String key = AppHost.scheduleSession("Follow-up");
        AppHost host = new AppHost();
        // The scheduled key goes in as the link's mid parameter.
        host.launch("http://127.0.0.1/join?mid=" + key);
        // Both must hold in the same poll: the check-in fragment on top and the provider's name
        // already in the view tree.
        host.waitFor("the check-in screen with the provider card", 15000,
                () -> top(host) instanceof CheckInRoomFragment && host.texts().contains("Dr. Maria Ellis MD"));
        assertEquals(key, OpenVidManager.getInstance().tempVisitKey);
    }

    @Test
    public void unknownKeyShowsServerMessageAndDashboard() {
        AppHost host = new AppHost();
        // "nosuchkey1" is never scheduled, so the backend has no session for it.
        host.launch("http://127.0.0.1/join?mid=nosuchkey1");
        host.waitFor("the dashboard", 15000, () -> top(host) instanceof DashboardFragment);
        assertEquals("Invalid Session ID. Please check it and try again.", ShadowToast.getTextOfLatestToast());
    }
}
