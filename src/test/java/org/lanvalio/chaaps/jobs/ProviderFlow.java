package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.loginProvider.LoginProviderFragment;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.appBackground.Foreground;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The seeded provider on the provider screens: launch, login from the dashboard menu, practice
 * list, drawer rows, dialogs. Helpers for the provider job and rule tests.
 */
public class ProviderFlow {

    public final AppHost host;

    /**
     * A new process: Robolectric keeps the app's static state from an earlier test in this JVM,
     * so the earlier user, practice and cached lists are dropped and the foreground tracker is
     * made anew for this test's application.
     */
    public ProviderFlow() {
        AppData.getInstance().clearData();
        DataUtil.clearAllData();
        Application app = RuntimeEnvironment.getApplication();
        Foreground.Listener listener = ReflectionHelpers.getField(app, "myListener");
        Foreground.get(app).removeListener(listener);
        ReflectionHelpers.setStaticField(Foreground.class, "sInstance", null);
        Foreground.get(app).addListener(listener);
        host = new AppHost();
    }

    public Fragment top() {
        FragmentActivity a = (FragmentActivity) host.current();
        return a == null ? null : a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public <T extends View> T view(int id) {
        return host.current().findViewById(id);
    }

    /** Launches the app and opens the dashboard menu's Login. */
    public void openLogin() {
        host.launch(null);
        host.waitFor("the dashboard", 10000, () -> top() instanceof DashboardFragment);
        shadowOf(host.current()).clickMenuItem(R.id.action_login);
        host.waitFor("the login screen", 5000, () -> top() instanceof LoginProviderFragment);
    }

    public void typeLogin(String user, String password) {
        ((EditText) view(R.id.et_username)).setText(user);
        ((EditText) view(R.id.password)).setText(password);
        view(R.id.loginBtn).performClick();
    }

    /** From launch to the practice list, logged in as dr.ellis. */
    public void login() {
        openLogin();
        typeLogin("dr.ellis", "Telemed#2024");
        host.waitFor("the practice list", 10000, () -> top() instanceof PracticeListFragment && practices().getCount() == 2);
    }

    public ListView practices() {
        return view(R.id.customListView);
    }

    /** Picks the practice at this row and continues to its room list. */
    public void pickPractice(int row, String room) {
        shadowOf(practices()).performItemClick(row);
        view(R.id.btn_continue).performClick();
        host.waitFor("the room list", 10000, () -> top() instanceof RoomListFragment && host.texts().contains(room));
    }

    /** Opens the drawer with the toolbar's navigation button and taps the row with this name. */
    public void drawer(String row) {
        Toolbar toolbar = view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        host.run(300);
        RecyclerView rows = view(R.id.navList);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View item = rows.getChildAt(i);
            if (((TextView) item.findViewById(R.id.navRowText)).getText().toString().equals(row)) {
                item.performClick();
                host.run(500);
                return;
            }
        }
        throw new AssertionError("no drawer row " + row);
    }

    /** Presses the positive button of the newest showing dialog that has one (not a progress HUD). */
    public void pressOk() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View ok = shown.get(i).findViewById(android.R.id.button1);
            if (shown.get(i).isShowing() && ok != null) {
                ok.performClick();
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no dialog with a button");
    }

    public void typePin(String pin) {
        ((EditText) view(R.id.pincode)).setText(pin);
        host.run(300);
    }
}
