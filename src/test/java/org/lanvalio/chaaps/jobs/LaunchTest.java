package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.activities.SplashActivity;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

/** P1: the launcher activity starts through DocToMeApplication; after the splash MainActivity shows the dashboard, unless the user left it with Back. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    @Test
    public void splashLeadsToDashboard() {
        AppHost host = new AppHost();
        assertTrue(host.launch(null) instanceof SplashActivity);
        host.waitFor("the dashboard", 10000, () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getSupportFragmentManager().findFragmentById(org.doctome.telemed.R.id.container) instanceof DashboardFragment);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        AppHost host = new AppHost();
        host.launch(null).onBackPressed();
        host.run(4500);
        assertNull(host.current());
    }
}
