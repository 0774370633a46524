/*
 * Robolectric tests of a logged-in provider's room screens. Each test seeds sessions with
 * AppHost.scheduleSession before launchLoggedIn, so the room list's first load already holds them.
 * It then drives the list, forms, detail and call through the static Provider helpers and ends by
 * checking the backend's session records, found by title or visit_key. The small helpers here
 * build on those: pickOption long-presses a row and picks an option by index, and confirm accepts
 * the newest alert.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.*;

import com.google.gson.JsonObject;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.*;
import org.lanvalio.chaaps.fragments.openVidu.utils.CallingUtil;
import org.lanvalio.chaaps.fragments.provider.room.*;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.List;

/** V3-V8 from the launch of a logged-in provider: the room's sessions and what is done with them. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

    /** The test's process ends here: its call stops pinging, and its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        // The timer hangs off the CallingUtil singleton rather than any activity, so it is stopped
        // explicitly after every test, whether or not the test opened a call.
        CallingUtil.getInstance().stopCallTimer();
        AppHost.processEnds();
    }

    /**
     * Returns every fragment of the current activity, including dialog fragments such as the date
     * and time pickers and the invite dialog, which a lookup by the container id would miss. The
     * current activity must be a FragmentActivity, or the cast fails.
     */
    static List<Fragment> fragments(AppHost host) {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments();
    }

    /**
     * The long press shows an alert listing the row's options. As the tests use them, index 0
     * copies the join link, 1 shares it, 2 edits and 3 deletes. row() first scrolls the list so
     * the row exists as a child view.
     */
    static void pickOption(AppHost host, String title, int item) {
        row(host, title).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Accepts the confirmation that the action before it opened. It must run only while such an
     * alert is the latest one.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** V3: today's sessions of the room, refresh, copy link, share, detail, another room. */
    @Test
    public void roomList() {
        // The returned key is the session's visit_key. The join links below must end with it.
        String key = AppHost.scheduleSession("V3 morning");
        AppHost host = launchLoggedIn();
        row(host, "V3 morning");
        // Added after the list has loaded: the next assert shows the list does not pick it up
        // until the refresh menu item reloads it.
        AppHost.scheduleSession("V3 refreshed");
        assertFalse(titles(host).contains("V3 refreshed"));
        shadowOf(host.current()).clickMenuItem(R.id.action_refresh);
        row(host, "V3 refreshed");

        pickOption(host, "V3 morning", 0);
        assertTrue(((ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString().endsWith("/join?mid=" + key));
        pickOption(host, "V3 morning", 1);
        // Sharing starts a chooser, so the text to send is in the Intent carried as its
        // EXTRA_INTENT. peek leaves the started activity in the queue.
        Intent shared = shadowOf(host.current()).peekNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/join?mid=" + key));

        openDetail(host, "V3 morning");
        withText(host, "V3 morning");
        host.current().onBackPressed();
        waitTop(host, RoomListFragment.class);
        // Opens the room picker. dialogRow climbs from the matching text to the RecyclerView's row
        // so the click reaches the row, and confirm applies the choice.
        view(host, R.id.ll_room_view).performClick();
        host.pass(300);
        dialogRow("Follow-up Room").performClick();
        confirm();
        // until, not waitFor, so the main looper's delayed messages run while the new room's
        // sessions load.
        until(host, "the other room", 15000, () -> !titles(host).contains("V3 morning") && host.texts().contains("Follow-up Room"));
    }

    /** V4 from the empty room: with a patient, two contacts and a guest; edited (its saved title shown), re-inviting; back on the room's list. */
    @Test
    public void scheduleAndEdit() throws Exception {
        AppHost host = launchLoggedIn();
        view(host, R.id.ll_room_view).performClick();
        host.pass(300);
        dialogRow("Follow-up Room").performClick();
        confirm();
        // The room has no sessions, so its add-session panel is shown and openSessionOption taps
        // the option there without the add button.
        until(host, "the empty room", 15000, () -> host.texts().contains("Follow-up Room") && view(host, R.id.ll_add_session_view).isShown());
        openSessionOption(host, R.id.scheduleSessionTv);
        View form = waitTop(host, AddTeleMSessionFragment.class).getView();
        until(host, "the owner as provider", 15000, () -> host.texts().contains("Maria Ellis"));
        // the room's providers, cached by the list's load or loaded here
        assertEquals(1, ((MaterialSpinner) form.findViewById(R.id.customMaterialSpinner)).getAdapter().getCount());
        // Tapping the date field opens a date picker and then a time picker as fragments. Each OK
        // keeps the preselected value, and the 300 ms pause lets the next picker appear.
        field(form, R.id.et_datetime).performClick();
        for (String picker : new String[]{"DatePickerDialog", "TimePickerDialog"}) {
            host.pass(300);
            fragments(host).stream().filter(f -> f.getClass().getSimpleName().equals(picker)).findFirst().get()
                    .getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        }
        String when = field(form, R.id.et_datetime).getText().toString();
        // Picking the first suggestion for the typed name shows that patient's contacts. The two
        // taps after it select an email and a phone contact, which appear later in
        // patient_contacts.
        pickSuggestion(host, form.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv), "Jane");
        withText(host, "jane.doe@mail.example").performClick();
        withText(host, "(555) 020-1002").performClick();
        field(form, R.id.et_title).setText("V4 checkup");
        field(form, R.id.et_email).setText("guest.v4@mail.example");
        field(form, R.id.et_phone).setText("5550303030");
        form.findViewById(R.id.et_add_external).performClick();
        // The added guest is listed as email plus formatted phone, while the stored participant
        // keeps the digits as typed.
        withText(host, "guest.v4@mail.example (555) 030-3030");
        form.findViewById(R.id.btnSave).performClick();

        waitTop(host, RoomListFragment.class);
        // Option 2 edits. The second pass lets the form fill from the saved session before its
        // title is read.
        pickOption(host, "V4 checkup", 2);
        form = waitTop(host, AddTeleMSessionFragment.class).getView();
        host.pass(1000);
        assertEquals("V4 checkup", field(form, R.id.et_title).getText().toString());
        field(form, R.id.et_title).setText("V4 checkup, moved");
        form.findViewById(R.id.btnSave).performClick();
        confirm(); // Yes to re-inviting
        waitTop(host, RoomListFragment.class);
        row(host, "V4 checkup, moved");
        assertTrue(host.texts().contains("Follow-up Room"));

        JsonObject saved = AppHost.servers().backend.sessions().stream()
                .filter(s -> s.get("title").getAsString().equals("V4 checkup, moved")).findFirst().get();
        assertEquals("1001", saved.get("pid").getAsString());
        // The form shows the time as MM/dd/yyyy h:mm a, and the backend stores it as yyyy-MM-dd
        // HH:mm:ss. Parsing one and formatting the other compares the same minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new SimpleDateFormat("MM/dd/yyyy h:mm a").parse(when)), saved.get("datetime").getAsString());
        assertEquals("[{\"id\":\"3001\",\"type\":\"self\",\"name\":\"Jane Doe\",\"email\":\"jane.doe@mail.example\"},"
                + "{\"id\":\"3002\",\"type\":\"spouse\",\"name\":\"John Doe\",\"phone\":\"5550201002\"}]", saved.get("patient_contacts").toString());
        assertEquals("[{\"phone\":\"5550303030\",\"email\":\"guest.v4@mail.example\"}]", saved.get("participants").toString());
        String key = saved.get("visit_key").getAsString();
        // Looking the key up through the app's own endpoint shows the edited session is still
        // reachable by the key it was created with.
        assertEquals(key, CheckedIn.call("/telemeds/get_by_visit_key.json?visit_key=" + key, "").getAsJsonObject("data").get("visit_key").getAsString());
    }

    /** V5: deleted from the list's long press and from the detail's menu. */
    @Test
    public void delete() {
        String fromList = AppHost.scheduleSession("V5 from list");
        String fromDetail = AppHost.scheduleSession("V5 from detail");
        AppHost host = launchLoggedIn();
        // Option 3 deletes. session() returns null once the backend no longer holds that key.
        pickOption(host, "V5 from list", 3);
        confirm();
        until(host, "the list without it", 15000, () -> !titles(host).contains("V5 from list"));
        assertNull(session(fromList));

        openDetail(host, "V5 from detail");
        // The detail's delete returns to the room list, which must then drop the row.
        shadowOf(host.current()).clickMenuItem(R.id.action_delete);
        confirm();
        waitTop(host, RoomListFragment.class);
        until(host, "the list without it", 15000, () -> !titles(host).contains("V5 from detail"));
        assertNull(session(fromDetail));
    }

    /** V6: End Session on the detail checks the session out. */
    @Test
    public void endSession() {
        String key = AppHost.scheduleSession("V6 to end");
        AppHost host = launchLoggedIn();
        openDetail(host, "V6 to end");
        view(host, R.id.endSessionBtn).performClick();
        confirm();
        waitTop(host, RoomListFragment.class);
        // Ending the session is confirmed, and the backend then marks the visit completed.
        assertEquals("completed", session(key).get("status").getAsString());
    }

    /** V7: an instant session with a patient opens the call as its host. */
    @Test
    public void instantSession() {
        AppHost host = launchLoggedIn();
        openSessionOption(host, R.id.instantSessionTv);
        View form = waitTop(host, InstantSessionFragment.class).getView();
        pickSuggestion(host, form.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv), "Miles");
        withText(host, "Robert Miles");
        form.findViewById(R.id.start_btn).performClick();
        waitTop(host, CallFragment.class);
        // The session is matched by the picked patient's pid and by its in-progress status, which
        // the call sets on opening as host.
        until(host, "the visit in progress", 15000, () -> AppHost.servers().backend.sessions().stream()
                .anyMatch(s -> s.get("pid").getAsString().equals("1002") && s.get("status").getAsString().equals("in-progress")));
    }

    /** V7 without a patient, after a patient was picked on the schedule form and left there: none is sent. */
    @Test
    public void instantSessionWithoutPatient() {
        // Sessions are counted before launch, so the instant session is the first record added at
        // index before.
        int before = AppHost.servers().backend.sessions().size();
        AppHost host = launchLoggedIn();
        openSessionOption(host, R.id.scheduleSessionTv);
        View form = waitTop(host, AddTeleMSessionFragment.class).getView();
        pickSuggestion(host, form.findViewById(R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv), "Jane");
        // Back leaves the schedule form with a patient picked. The instant form must not carry
        // that patient over, so pid is empty and there are no contacts.
        host.current().onBackPressed();
        openSessionOption(host, R.id.instantSessionTv);
        waitTop(host, InstantSessionFragment.class).getView().findViewById(R.id.start_btn).performClick();
        waitTop(host, CallFragment.class);
        until(host, "the new session", 15000, () -> AppHost.servers().backend.sessions().size() > before);
        JsonObject started = AppHost.servers().backend.sessions().get(before);
        assertEquals("", started.get("pid").getAsString());
        assertEquals(0, started.getAsJsonArray("patient_contacts").size());
    }

    /** V7 from the detail (Start Session opens the call as host), then V8: guests invited from the call's menu; a mobile typed in a cancelled dialog is not sent with the next. */
    @Test
    public void startFromDetailAndInviteGuest() {
        String key = AppHost.scheduleSession("V8 call");
        AppHost host = launchLoggedIn();
        openDetail(host, "V8 call");
        withText(host, "Start Session").performClick();
        waitTop(host, CallFragment.class);
        // Start Session on the detail opens the call as host, and the visit turns in-progress.
        until(host, "the visit in progress", 15000, () -> session(key).get("status").getAsString().equals("in-progress"));

        View dialog = inviteDialog(host);
        field(dialog, R.id.et_email).setText("late.v8@mail.example");
        field(dialog, R.id.et_phone).setText("5550404040");
        dialog.findViewById(R.id.btnSave).performClick();
        until(host, "the guest invited", 15000, () -> session(key).get("participants").toString()
                .equals("[{\"phone\":\"5550404040\",\"email\":\"late.v8@mail.example\"}]"));

        // A phone typed into a cancelled invite must not reach the next invite. The next guest,
        // sent with only an email, is appended with an empty phone.
        View cancelled = inviteDialog(host);
        field(cancelled, R.id.et_phone).setText("5550505050");
        cancelled.findViewById(R.id.btnCancel).performClick();
        // Gives the cancelled dialog time to go before the next is opened and found by findFirst.
        host.pass(300);
        dialog = inviteDialog(host);
        field(dialog, R.id.et_email).setText("later.v8@mail.example");
        dialog.findViewById(R.id.btnSave).performClick();
        until(host, "the second guest invited", 15000, () -> session(key).get("participants").toString()
                .endsWith(",{\"phone\":\"\",\"email\":\"later.v8@mail.example\"}]"));
    }

    /**
     * The call's custom menu is a PopupMenu. Item 1 is asserted to be Invite Guests before its
     * listener is called directly, so a reordered menu fails here and not later. After a 500 ms
     * pass the dialog fragment's view is returned for typing.
     */
    static View inviteDialog(AppHost host) {
        view(host, R.id.img_custom_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Invite Guests", menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        host.pass(500);
        return fragments(host).stream().filter(f -> f instanceof InviteGuestDialogFragment).findFirst().get().getView();
    }
}
