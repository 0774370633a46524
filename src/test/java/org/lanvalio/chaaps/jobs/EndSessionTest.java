package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.*;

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

/** V6: End Session on the detail checks the session out and returns to the list. */
@RunWith(RobolectricTestRunner.class)
public class EndSessionTest {

    @Test
    public void endsFromDetail() throws Exception {
        String key = AppHost.scheduleSession("V6 to end");
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);
        ListView list = (ListView) view(host, R.id.customListView);
        list.performItemClick(row(host, "V6 to end"), titles(host).indexOf("V6 to end"), 0);
        waitTop(host, SessionDetailFragment.class);

        view(host, R.id.endSessionBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitTop(host, RoomListFragment.class);
        String status = AppHost.servers().backend.sessions().stream()
                .filter(s -> s.get("visit_key").getAsString().equals(key)).findFirst().get().get("status").getAsString();
        assertEquals("completed", status);
    }
}
