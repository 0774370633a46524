package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.*;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.provider.room.InstantSessionFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

/** V7: an instant session with a patient, and Start on a scheduled session's detail, open the call as its host. */
@RunWith(RobolectricTestRunner.class)
public class StartSessionTest {

    static JsonObject session(String pid) {
        return AppHost.servers().backend.sessions().stream().filter(s -> s.get("pid").getAsString().equals(pid)).findFirst().get();
    }

    @Test
    public void instantSessionStartsTheCall() throws Exception {
        AppHost host = launchLoggedIn();
        openSessionOption(host, R.id.instantSessionTv);
        waitTop(host, InstantSessionFragment.class);
        pickSuggestion(host, view(host, R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv), "Miles");
        withText(host, "Robert Miles");
        view(host, R.id.start_btn).performClick();
        waitTop(host, CallFragment.class);
        until(host, "the visit in progress", 15000, () -> session("1002").get("status").getAsString().equals("in-progress"));
        assertEquals(2, session("1002").getAsJsonArray("patient_contacts").size());
    }

    @Test
    public void startOnTheDetailStartsTheCall() throws Exception {
        String key = AppHost.scheduleSession("V7 start from detail");
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);
        ListView list = (ListView) view(host, R.id.customListView);
        list.performItemClick(row(host, "V7 start from detail"), titles(host).indexOf("V7 start from detail"), 0);
        waitTop(host, SessionDetailFragment.class);
        withText(host, "Start Session").performClick();
        waitTop(host, CallFragment.class);
        until(host, "the visit in progress", 15000, () -> AppHost.servers().backend.sessions().stream()
                .anyMatch(s -> s.get("visit_key").getAsString().equals(key) && s.get("status").getAsString().equals("in-progress")));
    }
}
