package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.*;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.fragments.provider.room.*;
import org.lanvalio.chaaps.fragments.provider.room.models.*;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.models.User;
import org.lanvalio.chaaps.util.*;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.PracticeUtil;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** The provider side as the room jobs (V3-V8) drive it: a logged-in provider with a practice, and screen helpers. */
public final class Provider {

    public static JsonObject backend(String path, String form) {
        return AppHost.post(AppHost.servers().baseUrl() + path, form, "application/x-www-form-urlencoded").getAsJsonObject("response");
    }

    public static JsonObject session(String key) {
        return AppHost.servers().backend.sessions().stream().filter(s -> s.get("visit_key").getAsString().equals(key)).findFirst().orElse(null);
    }

    /** Leaves what a login of dr.ellis with the first practice leaves (logging in over HTTP), and launches. */
    public static AppHost launchLoggedIn() {
        AppHost host = new AppHost();
        // Robolectric keeps the app's classes from one test to the next; a fresh process holds none of this.
        DataUtil.clearAllData();
        ProviderListModel.getInstance().onClearData();
        AddSessionDataModel.getInstance().onClearData();
        ReflectionHelpers.setStaticField(DialogUtil.class, "dialogToDismiss", null);
        Gson gson = new Gson();
        User user = gson.fromJson(backend("/users/login.json", "username=dr.ellis&password=Telemed%232024")
                .getAsJsonObject("data").get("User"), User.class);
        user.userFullName = user.firstName + " " + user.lastName;
        user.appLockTime = 300L;
        user.loginTime = System.currentTimeMillis();
        DocToMeApplication.prefs.setAppCurrentUser(user);
        AppData.getInstance().setAppCurrentUser(user);
        DocToMeApplication.prefs.setScreenLocked(false);
        PracticeUtil.getInstance().performPracticeOperation(null, gson.fromJson(backend("/practices/listing.json?token=" + user.token, "")
                .getAsJsonObject("data").getAsJsonArray("practices").get(0), PracticeData.class));
        host.launch(null);
        LockScreen.enableLock((FragmentActivity) host.current());
        return host;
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
        pass(host, 100);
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

    public static void pass(AppHost host, long ms) {
        long end = System.currentTimeMillis() + ms;
        until(host, "time", ms + 10000, () -> System.currentTimeMillis() >= end);
    }

    /** Types into an autocomplete field and taps its first suggestion. */
    public static void pickSuggestion(AppHost host, AutoCompleteTextView field, String typed) {
        field.requestFocus();
        field.setText(typed);
        until(host, "suggestions for " + typed, 15000, () -> field.getAdapter().getCount() > 0);
        if (!field.isPopupShowing()) field.showDropDown();
        pass(host, 300);
        ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).performItemClick(0);
        pass(host, 500);
    }
}
