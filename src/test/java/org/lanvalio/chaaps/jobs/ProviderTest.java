package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.LoginActivity;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.activities.PinCodeActivity;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.loginProvider.LoginProviderFragment;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.settings.SettingsFragment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Provider jobs V1, V2, V9-V13 from the program's start, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final Provider p = new Provider();

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    /** V1: menu Login; empty fields are refused, a wrong password shows the server's msg. */
    @Test
    public void loginFromDashboardMenu() {
        p.openLogin();
        p.typeLogin("dr.ellis", "");
        assertEquals("Please provide both Username and Password", ShadowToast.getTextOfLatestToast());
        p.typeLogin("dr.ellis", "Telemed#2025");
        p.host.waitFor("the server's msg", 10000, () -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(p.top() instanceof LoginProviderFragment);
        p.typeLogin("dr.ellis", "Telemed#2024");
        p.host.waitFor("the practice list", 10000, () -> p.top() instanceof PracticeListFragment
                && p.host.texts().contains("Riverside Family Clinic") && p.host.texts().contains("Hillcrest Pediatrics"));
        assertTrue(DocToMeApplication.isLoggedIn());
    }

    /** V1: LoginActivity, started by the system with an Intent, logs in the same way. */
    @Test
    public void loginActivity() {
        p.host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) p.view(R.id.email)).setText("dr.ellis");
        ((EditText) p.view(R.id.password)).setText("Telemed#2024");
        p.view(R.id.loginBtn).performClick();
        p.host.waitFor("the practice list", 10000, () -> p.host.current() instanceof MainActivity && p.top() instanceof PracticeListFragment);
    }

    /** V2: pick a practice, Continue: its room list. */
    @Test
    public void practiceToRoomList() {
        p.login();
        assertTrue(!p.view(R.id.btn_continue).isEnabled());
        p.pickPractice(1, "Hillcrest Room");
        assertEquals("12", AppData.getInstance().getSelectedPractice().id);
    }

    /** V2: a provider of a single practice gets its room list at once. */
    @Test
    public void singlePracticeIsTakenAutomatically() {
        p.openLogin();
        p.typeLogin("dr.reyes", "Telemed#2024");
        p.host.waitFor("the room list", 10000, () -> p.top() instanceof RoomListFragment && p.host.texts().contains("Hillcrest Room"));
        assertEquals("12", AppData.getInstance().getSelectedPractice().id);
    }

    /**
     * Done when: log in, practice, room list, Settings through the drawer, lock after the chosen
     * time without touch, unlock with the PIN, log out from the drawer.
     */
    @Test
    public void lockTimeFromSettingsThenPinThenLogout() {
        p.login();
        p.pickPractice(0, "Exam Room 1");
        p.drawer("Settings");
        assertTrue(p.top() instanceof SettingsFragment);
        shadowOf((ExpandableListView) p.view(R.id.setting_listView)).performItemClick(0);
        AlertDialog durations = (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).reduce((a, b) -> b).get();
        shadowOf(durations.getListView()).performItemClick(0);
        p.pressOk();
        assertTrue(p.host.texts().contains("Lock Screen Duration (30 Seconds)"));
        p.host.pass(25000);
        assertTrue(p.host.current() instanceof MainActivity);
        p.host.pass(8000);
        assertTrue(p.host.current() instanceof PinCodeActivity);
        p.typePin("1234");
        p.host.waitFor("the unlocked settings", 5000, () -> p.host.current() instanceof MainActivity && p.top() instanceof SettingsFragment);
        p.drawer("Logout");
        p.pressOk();
        p.host.waitFor("the dashboard", 10000, () -> p.top() instanceof DashboardFragment && !DocToMeApplication.isLoggedIn());
    }

    /** V9: back from the background past the lock time: PIN; three wrong ones log out, also with the device turned in between. */
    @Test
    public void backgroundLockThreeWrongPins() {
        p.login();
        p.pickPractice(0, "Exam Room 1");
        // Settings offers 30 s at least; a shorter stored time keeps the test short.
        DocToMeApplication.prefs.setLastSavedTime(2);
        p.host.toBackground();
        p.host.pass(4000);
        p.host.toForeground();
        p.host.run(300);
        assertTrue(p.host.current() instanceof PinCodeActivity);
        p.typePin("1111");
        assertTrue(p.host.texts().contains("Wrong PIN !! 2 attempts left"));
        p.typePin("2222");
        p.host.rotate();
        p.typePin("3333");
        p.host.waitFor("the dashboard", 10000, () -> p.top() instanceof DashboardFragment
                && p.host.dialogTexts().contains("PIN Verification Failed!"));
        assertTrue(!DocToMeApplication.isLoggedIn());
    }

    /** V11: Logout from the PIN screen. */
    @Test
    public void logoutFromPinScreen() {
        p.login();
        DocToMeApplication.prefs.setLastSavedTime(1);
        p.host.toBackground();
        p.host.pass(3000);
        p.host.toForeground();
        p.host.run(300);
        p.view(R.id.logoutBtn).performClick();
        p.pressOk();
        p.host.waitFor("the dashboard", 10000, () -> p.top() instanceof DashboardFragment && !DocToMeApplication.isLoggedIn());
    }

    /** V12: the drawer's Switch Practice and rooms (Vezo) rows. */
    @Test
    public void drawerSwitchPracticeAndRooms() {
        p.login();
        p.pickPractice(0, "Exam Room 1");
        p.drawer("Switch Practice");
        p.host.waitFor("the practice list", 10000, () -> p.top() instanceof PracticeListFragment && p.practices().getCount() == 2);
        p.pickPractice(1, "Hillcrest Room");
        p.drawer("Settings");
        p.drawer("Vezo");
        p.host.waitFor("the room list", 5000, () -> p.top() instanceof RoomListFragment && p.host.texts().contains("Hillcrest Room"));
    }

    /** V13: Forgot password opens the browser at the forgot-password page. */
    @Test
    public void forgotPasswordOpensBrowser() {
        p.openLogin();
        p.view(R.id.tvForgetPassword).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ehr.example.com/forgotPassword.php?", browser.getDataString());
    }
}
