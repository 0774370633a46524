package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.fragments.provider.room.SessionDetailFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** V3: the room's sessions of today, refresh, long-press copy link and share, tap for the detail, switch room. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

    @Test
    public void listsRefreshesSharesAndSwitchesRoom() throws Exception {
        String key = AppHost.scheduleSession("V3 morning");
        AppHost host = launchLoggedIn();
        waitTop(host, RoomListFragment.class);
        row(host, "V3 morning");

        AppHost.scheduleSession("V3 refreshed");
        assertFalse(titles(host).contains("V3 refreshed"));
        shadowOf(host.current()).clickMenuItem(R.id.action_refresh);
        row(host, "V3 refreshed");

        row(host, "V3 morning").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/join?mid=" + key));
        row(host, "V3 morning").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(host.current()).peekNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("/join?mid=" + key));

        ListView list = (ListView) view(host, R.id.customListView);
        int position = titles(host).indexOf("V3 morning");
        list.performItemClick(row(host, "V3 morning"), position, 0);
        waitTop(host, SessionDetailFragment.class);
        until(host, "the detail", 5000, () -> host.texts().contains("V3 morning"));
        host.current().onBackPressed();
        waitTop(host, RoomListFragment.class);

        view(host, R.id.ll_room_view).performClick();
        pass(host, 300);
        dialogRow("Follow-up Room").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(host, "the other room", 15000, () -> host.texts().contains("Follow-up Room") && !titles(host).contains("V3 morning"));
        assertEquals("Follow-up Room", ((android.widget.TextView) view(host, R.id.tv_room_name)).getText().toString());
    }
}
