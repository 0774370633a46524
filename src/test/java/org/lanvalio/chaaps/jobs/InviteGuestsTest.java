package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.InviteGuestDialogFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** V8: during the call the host invites a guest from the call menu (add_participants). */
@RunWith(RobolectricTestRunner.class)
public class InviteGuestsTest {

    @Test
    public void invitesAGuestDuringTheCall() throws Exception {
        String key = AppHost.scheduleSession("V8 call");
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);
        ListView list = (ListView) view(host, R.id.customListView);
        list.performItemClick(row(host, "V8 call"), titles(host).indexOf("V8 call"), 0);
        waitTop(host, SessionDetailFragment.class);
        withText(host, "Start Session").performClick();
        waitTop(host, CallFragment.class);

        view(host, R.id.img_custom_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem invite = menu.getMenu().getItem(1);
        assertEquals("Invite Guests", invite.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(invite);
        pass(host, 500);
        View dialog = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(InviteGuestDialogFragment.class.getName()).getView();
        ((EditText) dialog.findViewById(R.id.et_email).findViewById(R.id.etFloating)).setText("late.v8@mail.example");
        ((EditText) dialog.findViewById(R.id.et_phone).findViewById(R.id.etFloating)).setText("5550404040");
        dialog.findViewById(R.id.btnSave).performClick();
        until(host, "the guest invited", 15000, () -> AppHost.servers().backend.sessions().stream()
                .anyMatch(s -> s.get("visit_key").getAsString().equals(key)
                        && s.get("participants").toString().equals("[{\"phone\":\"5550404040\",\"email\":\"late.v8@mail.example\"}]")));
    }
}
