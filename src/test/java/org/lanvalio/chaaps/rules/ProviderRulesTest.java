package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.activities.PinCodeActivity;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.jobs.CheckedIn;
import org.lanvalio.chaaps.jobs.Provider;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.settings.SettingsFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the provider jobs: lock timer, background time-out, PIN attempts, -2 logout, home page. */
@RunWith(RobolectricTestRunner.class)
public class ProviderRulesTest {

    private final Provider p = new Provider();

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    private void loggedInAtRoomList() {
        p.login();
        p.pickPractice(0, "Exam Room 1");
    }

    /** Every touch restarts the countdown; it locks once the lock time passes untouched. */
    @Test
    public void touchRestartsLockCountdown() {
        loggedInAtRoomList();
        DocToMeApplication.prefs.setLastSavedTime(3);
        p.host.current().onUserInteraction();
        p.host.pass(2000);
        p.host.current().onUserInteraction();
        p.host.pass(2000);
        assertTrue(p.host.current() instanceof MainActivity);
        p.host.pass(2500);
        assertTrue(p.host.current() instanceof PinCodeActivity);
    }

    /** Back before the lock time: the countdown resumes and locks at the stamp plus the lock time. */
    @Test
    public void returnBeforeLockTimeLocksAtItsTimeOut() {
        loggedInAtRoomList();
        DocToMeApplication.prefs.setLastSavedTime(4);
        p.host.toBackground();
        p.host.pass(1000);
        p.host.toForeground();
        p.host.pass(2000);
        assertTrue(p.host.current() instanceof MainActivity);
        p.host.pass(2500);
        assertTrue(p.host.current() instanceof PinCodeActivity);
    }

    /** Two wrong PINs leave one attempt; the right one then unlocks. */
    @Test
    public void rightPinAfterTwoWrongUnlocks() {
        loggedInAtRoomList();
        DocToMeApplication.prefs.setLastSavedTime(1);
        p.host.current().onUserInteraction();
        p.host.pass(2500);
        p.typePin("9999");
        p.typePin("8888");
        assertTrue(p.host.texts().contains("Wrong PIN !! 1 attempt left"));
        p.typePin("1234");
        p.host.waitFor("the room list", 5000, () -> p.top() instanceof RoomListFragment);
        assertFalse(DocToMeApplication.prefs.getScreenLocked());
    }

    /** A token the server no longer knows (code -2): its msg is shown and the provider is logged out. */
    @Test
    public void expiredTokenLogsOut() {
        loggedInAtRoomList();
        CheckedIn.call("/users/logout.json", "token=" + AppData.getUserToken());
        p.drawer("Switch Practice");
        p.host.waitFor("the dashboard", 10000, () -> p.top() instanceof DashboardFragment && !DocToMeApplication.isLoggedIn());
        assertTrue(p.host.dialogTexts().contains("Your session has expired. Please log in again."));
    }

    /** A logged-in provider's home page (at launch, after login) is the room list once a practice is chosen. */
    @Test
    public void homePageOfLoggedInProvider() {
        loggedInAtRoomList();
        p.drawer("Settings");
        assertTrue(p.top() instanceof SettingsFragment);
        ((MainActivity) p.host.current()).handleDirection();
        p.host.run(300);
        assertTrue(p.top() instanceof RoomListFragment);
    }

    /** LoginActivity refuses empty fields and a password under 8 characters before any request. */
    @Test
    public void loginActivityRefusesEmptyAndShortPassword() {
        p.host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText user = p.view(R.id.email);
        EditText password = p.view(R.id.password);
        p.view(R.id.loginBtn).performClick();
        assertEquals("This field is required", user.getError().toString());
        user.setText("dr.ellis");
        password.setText("Tele");
        p.view(R.id.loginBtn).performClick();
        p.host.run(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_password), password.getError().toString());
        assertTrue(p.host.current() instanceof LoginActivity);
    }
}
