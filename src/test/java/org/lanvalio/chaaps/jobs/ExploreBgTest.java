package org.lanvalio.chaaps.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.loginProvider.LoginProviderFragment;
import org.lanvalio.chaaps.fragments.provider.practice.PracticeListFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreBgTest {
    static Fragment top(AppHost host) {
        return host.current() == null ? null : ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    void login(AppHost host) {
        org.lanvalio.chaaps.util.AppData.getInstance().clearData();
        host.launch(null);
        host.waitFor("dashboard", 10000, () -> top(host) instanceof DashboardFragment);
        shadowOf(host.current()).clickMenuItem(R.id.action_login);
        host.waitFor("login", 5000, () -> top(host) instanceof LoginProviderFragment);
        MainActivity a = (MainActivity) host.current();
        ((EditText) a.findViewById(R.id.et_username)).setText("dr.ellis");
        ((EditText) a.findViewById(R.id.password)).setText("Telemed#2024");
        a.findViewById(R.id.loginBtn).performClick();
        host.waitFor("practices", 10000, () -> top(host) instanceof PracticeListFragment && ((android.widget.ListView) a.findViewById(R.id.customListView)).getCount() == 2);
        shadowOf((android.widget.ListView) a.findViewById(R.id.customListView)).performItemClick(0);
        a.findViewById(R.id.btn_continue).performClick();
        host.waitFor("rooms", 10000, () -> top(host) instanceof RoomListFragment);
    }

    String st() {
        return " locked=" + DocToMeApplication.prefs.getScreenLocked() + " fg=" + org.lanvalio.chaaps.util.appBackground.Foreground.get(DocToMeApplication.getInstance()).isForeground() + " key=" + DocToMeApplication.prefs.getLongWithKey("appTimeoutKey") + " cur=" + DocToMeApplication.getInstance().getCurrentActivity();
    }

    @Test
    public void a_past() {
        AppHost host = new AppHost();
        login(host);
        DocToMeApplication.prefs.setLastSavedTime(2);
        org.lanvalio.chaaps.util.user.LockScreen.enableLock((FragmentActivity) host.current());
        host.toBackground();
        host.pass(600);
        System.out.println("BG " + host.current() + st());
        host.pass(3000);
        System.out.println("BG2 " + host.current() + st());
        host.toForeground();
        host.run(500);
        System.out.println("FG " + host.current() + st());
    }

    @Test
    public void b_pastNoLooper() {
        AppHost host = new AppHost();
        login(host);
        DocToMeApplication.prefs.setLastSavedTime(2);
        org.lanvalio.chaaps.util.user.LockScreen.enableLock((FragmentActivity) host.current());
        host.toBackground();
        host.pass(600);
        System.out.println("BG " + host.current() + st());
        host.pass(3000);
        System.out.println("BG2 " + host.current() + st());
        host.toForeground();
        host.run(500);
        System.out.println("FG " + host.current() + st());
        host.pass(3000);
        System.out.println("FG2 " + host.current() + st());
    }
}
