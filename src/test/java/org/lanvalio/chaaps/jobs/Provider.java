package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.*;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.loginProvider.LoginProviderFragment;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListFragment;
import org.lanvalio.chaaps.fragments.provider.room.*;
import org.lanvalio.chaaps.fragments.provider.room.models.*;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.util.*;
import org.lanvalio.chaaps.util.appBackground.Foreground;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * The provider side: statically, as the room jobs (V3-V8) drive it (a provider logged in over HTTP
 * with a practice, and screen helpers); as an instance, the seeded provider on the provider
 * screens (launch, login from the dashboard menu, practice list, drawer rows, dialogs).
 */
public final class Provider {

    /** Logs dr.ellis in over HTTP as the app does and returns the response's User. */
    public static JsonObject loginOverHttp() {
        return CheckedIn.call("/users/login.json?", "username=dr.ellis&password=Telemed%232024").getAsJsonObject("data").getAsJsonObject("User");
    }

    public static JsonObject session(String key) {
        return AppHost.servers().backend.sessions().stream().filter(s -> s.get("visit_key").getAsString().equals(key)).findFirst().orElse(null);
    }

    /** Launches the app and logs dr.ellis in through its screens, with the first practice. */
    public static AppHost launchLoggedIn() {
        // Robolectric keeps the app's classes from one test to the next; a fresh process holds none of this.
        ProviderListModel.getInstance().onClearData();
        AddSessionDataModel.getInstance().onClearData();
        ReflectionHelpers.setStaticField(DialogUtil.class, "dialogToDismiss", null);
        Provider provider = new Provider();
        provider.login();
        provider.pickPractice(0, "Exam Room 1");
        return provider.host;
    }

    public static Fragment top(AppHost host) {
        return host.current() instanceof FragmentActivity
                ? ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    public static <T extends Fragment> T waitTop(AppHost host, Class<T> type) {
        until(host, type.getSimpleName(), 15000, () -> type.isInstance(top(host)));
        return type.cast(top(host));
    }

    public static View view(AppHost host, int id) {
        Fragment top = top(host);
        return top == null || top.getView() == null ? null : top.getView().findViewById(id);
    }

    public static TextView withText(AppHost host, String text) {
        until(host, "\"" + text + "\" on screen", 10000, () -> find(host.current().getWindow().getDecorView(), text) != null);
        return find(host.current().getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** From the room list to Schedule or Instant: on the empty room's panel, or the add button's options. */
    public static void openSessionOption(AppHost host, int optionId) {
        waitTop(host, RoomListFragment.class);
        until(host, "the room's sessions", 15000, () -> view(host, R.id.ll_add_session_view) != null
                && (view(host, R.id.ll_add_session_view).isShown() || !titles(host).isEmpty()));
        if (view(host, R.id.img_add_session).isShown()) {
            view(host, R.id.img_add_session).performClick();
            waitTop(host, SessionOptionFragment.class);
        }
        view(host, optionId).performClick();
    }

    public static List<String> titles(AppHost host) {
        List<String> titles = new ArrayList<>();
        ListView list = (ListView) view(host, R.id.customListView);
        for (int i = 0; list != null && list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TeleMItemModel) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Scrolls the session list to this session and returns its row. */
    public static View row(AppHost host, String title) {
        until(host, "session " + title, 15000, () -> titles(host).contains(title));
        ListView list = (ListView) view(host, R.id.customListView);
        list.setSelection(titles(host).indexOf(title));
        host.pass(100);
        return list.getChildAt(titles(host).indexOf(title) - list.getFirstVisiblePosition());
    }

    public static void openDetail(AppHost host, String title) {
        View row = row(host, title);
        ((ListView) view(host, R.id.customListView)).performItemClick(row, titles(host).indexOf(title), 0);
        waitTop(host, SessionDetailFragment.class);
    }

    public static EditText field(View root, int id) {
        return root.findViewById(id).findViewById(R.id.etFloating);
    }

    public static View dialogRow(String text) {
        View found = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
        while (!(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        return found;
    }

    /** host.waitFor, with the main looper's clock passing too (delayed messages). */
    public static void until(AppHost host, String what, long timeoutMs, BooleanSupplier condition) {
        host.waitFor(what, timeoutMs, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Types into an autocomplete field and taps its first suggestion. */
    public static void pickSuggestion(AppHost host, AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        until(host, "suggestions for " + typed, 15000, () -> field.getAdapter().getCount() > 0);
        if (!field.isPopupShowing()) field.showDropDown();
        host.pass(300);
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
        host.pass(500);
    }

    public final AppHost host;

    /**
     * A new process: Robolectric keeps the app's static state from an earlier test in this JVM,
     * so the earlier user, practice and cached lists are dropped and the foreground tracker is
     * made anew for this test's application.
     */
    public Provider() {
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
        return top(host);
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
