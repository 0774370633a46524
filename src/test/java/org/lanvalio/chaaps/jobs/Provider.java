package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeData;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.models.User;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.fragments.provider.room.models.AddSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.ProviderListModel;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.util.DataUtil;
import org.lanvalio.chaaps.util.user.LockScreen;
import org.lanvalio.chaaps.util.user.PracticeUtil;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The provider side as the room jobs (V3-V8) drive it: a logged-in provider with a practice, and screen helpers. */
public final class Provider {

    private Provider() {
    }

    /**
     * Leaves the state a login of dr.ellis with the Riverside practice leaves (user and selected
     * practice in prefs and AppData), logging in to the stand-in backend over HTTP, then launches.
     */
    public static AppHost launchLoggedIn() throws Exception {
        AppHost host = new AppHost();
        // Robolectric keeps the app's classes from one test to the next; a fresh process holds no lists yet.
        DataUtil.clearAllData();
        ProviderListModel.getInstance().onClearData();
        AddSessionDataModel.getInstance().onClearData();
        ReflectionHelpers.setStaticField(org.lanvalio.chaaps.util.DialogUtil.class, "dialogToDismiss", null);
        String base = AppHost.servers().baseUrl();
        JsonObject u = http(base + "/users/login.json", "username=dr.ellis&password=Telemed%232024")
                .getAsJsonObject("data").getAsJsonObject("User");
        User user = new Gson().fromJson(u, User.class);
        user.userFullName = user.firstName + " " + user.lastName;
        user.appLockTime = 300L;
        user.loginTime = System.currentTimeMillis();
        DocToMeApplication.prefs.setAppCurrentUser(user);
        AppData.getInstance().setAppCurrentUser(user);
        DocToMeApplication.prefs.setScreenLocked(false);
        JsonObject practice = http(base + "/practices/listing.json?token=" + user.token, null)
                .getAsJsonObject("data").getAsJsonArray("practices").get(0).getAsJsonObject();
        PracticeUtil.getInstance().performPracticeOperation(null, new Gson().fromJson(practice, PracticeData.class));
        host.launch(null);
        // The login's last steps: the lock countdown starts from the main thread.
        LockScreen.enableLock((FragmentActivity) host.current());
        return host;
    }

    public static JsonObject http(String url, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("response");
        }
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
        return top(host).getView().findViewById(id);
    }

    /** The shown view of the current window whose text is the given one. */
    public static android.widget.TextView withText(AppHost host, String text) {
        until(host, "\"" + text + "\" on screen", 10000, () -> find(host.current().getWindow().getDecorView(), text) != null);
        return find(host.current().getWindow().getDecorView(), text);
    }

    private static android.widget.TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the room list (once its sessions are loaded) to the session option's screen: Schedule or Instant. */
    public static void openSessionOption(AppHost host, int optionId) {
        waitTop(host, org.lanvalio.chaaps.fragments.provider.room.RoomListFragment.class);
        until(host, "the room's sessions", 15000, () -> view(host, R.id.ll_add_session_view).isShown() || !titles(host).isEmpty());
        if (view(host, R.id.img_add_session).isShown()) {
            view(host, R.id.img_add_session).performClick();
            waitTop(host, org.lanvalio.chaaps.fragments.provider.room.SessionOptionFragment.class);
        }
        view(host, optionId).performClick();
    }

    /** The titles of the sessions the list shows. */
    public static java.util.List<String> titles(AppHost host) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        android.widget.ListView list = (android.widget.ListView) view(host, R.id.customListView);
        if (list == null || list.getAdapter() == null || !list.isShown()) return titles;
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((TeleMItemModel) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /** Scrolls the session list to the row of the session with this title and returns the row. */
    public static View row(AppHost host, String title) {
        until(host, "session " + title, 15000, () -> titles(host).contains(title));
        android.widget.ListView list = (android.widget.ListView) view(host, R.id.customListView);
        int position = titles(host).indexOf(title);
        list.setSelection(position);
        pass(host, 100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The row of the latest alert dialog's list that shows this text. */
    public static View dialogRow(String text) {
        View found = find(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        while (!(found.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) found = (View) found.getParent();
        return found;
    }

    /** Like host.waitFor, with time passing for delayed messages too. */
    public static void until(AppHost host, String what, long timeoutMs, java.util.function.BooleanSupplier condition) {
        host.waitFor(what, timeoutMs, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Lets time pass for the main looper's delayed messages too, as on a device. */
    public static void pass(AppHost host, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            host.run(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        host.run(20);
    }

    /** Types into an autocomplete field and taps the first suggestion of its dropdown. */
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
