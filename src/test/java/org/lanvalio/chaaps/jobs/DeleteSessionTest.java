package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertFalse;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** V5: a scheduled session is deleted from the list's long press, another from its detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class DeleteSessionTest {

    static boolean stored(String key) {
        return AppHost.servers().backend.sessions().stream().anyMatch(s -> s.get("visit_key").getAsString().equals(key));
    }

    @Test
    public void deletesFromListAndDetail() throws Exception {
        String fromList = AppHost.scheduleSession("V5 from list");
        String fromDetail = AppHost.scheduleSession("V5 from detail");
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);

        row(host, "V5 from list").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(host, "the list without it", 15000, () -> !titles(host).contains("V5 from list"));
        assertFalse(stored(fromList));

        ListView list = (ListView) view(host, R.id.customListView);
        list.performItemClick(row(host, "V5 from detail"), titles(host).indexOf("V5 from detail"), 0);
        waitTop(host, SessionDetailFragment.class);
        shadowOf(host.current()).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitTop(host, RoomListFragment.class);
        until(host, "the list without it", 15000, () -> !titles(host).contains("V5 from detail"));
        assertFalse(stored(fromDetail));
    }
}
