package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.provider.room.models.TeleMItemModel;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The session list's rules: the visit key shown 3-4-3, and Delete offered only for a scheduled session. */
@RunWith(RobolectricTestRunner.class)
public class SessionListRulesTest {

    static String shown(String key) {
        TeleMItemModel item = new TeleMItemModel();
        item.visitKey = key;
        return item.getVisitKeyWithDash();
    }

    @Test
    public void visitKeyShownThreeFourThree() {
        assertEquals("k7p-2m9x-q4w", shown("k7p2m9xq4w"));
        assertEquals("k7p-2m9x-q4w", shown("k7p-2m9x-q4w"));
        assertEquals("k7p2m9xq4", shown("k7p2m9xq4"));
        assertEquals("", shown(null));
    }

    @Test
    public void deleteOfferedOnlyWhileScheduled() throws Exception {
        String key = AppHost.scheduleSession("Rules started");
        AppHost.servers().backend.startVisitAsHost(key);
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);
        row(host, "Rules started").performLongClick();
        assertEquals(Arrays.asList("Copy Link", "Share", "Edit"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
