package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.lanvalio.chaaps.jobs.Provider.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.InviteGuestDialogFragment;
import org.lanvalio.chaaps.fragments.provider.room.AddTeleMSessionFragment;
import org.lanvalio.chaaps.fragments.provider.room.models.*;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel.PatientContact;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

/** The rules the room jobs rest on: the form's checks, at most two patient contacts, the key shown 3-4-3, delete only while scheduled. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    static void refused(AppHost host, View button, String toast) {
        ShadowToast.reset();
        button.performClick();
        host.pass(300);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formRefusesEmptyTitleAndBadGuests() {
        AppHost host = launchLoggedIn();
        openSessionOption(host, R.id.scheduleSessionTv);
        View form = waitTop(host, AddTeleMSessionFragment.class).getView();
        until(host, "the provider", 15000, () -> host.texts().contains("Maria Ellis"));
        int sessions = AppHost.servers().backend.sessions().size();
        field(form, R.id.et_title).setText("");
        refused(host, form.findViewById(R.id.btnSave), "Please Enter Title");
        field(form, R.id.et_title).setText("Rules");
        refused(host, form.findViewById(R.id.et_add_external), "Please provide Email or Mobile number");
        field(form, R.id.et_email).setText("guest@");
        refused(host, form.findViewById(R.id.et_add_external), "Please enter valid email");
        refused(host, form.findViewById(R.id.btnSave), "Please enter valid email");
        field(form, R.id.et_email).setText("");
        field(form, R.id.et_phone).setText("55512");
        refused(host, form.findViewById(R.id.et_add_external), "Please enter valid mobile number");
        assertEquals(sessions, AppHost.servers().backend.sessions().size());
    }

    @Test
    public void inviteDialogRefusesBadMobile() {
        AppHost host = launchLoggedIn();
        InviteGuestDialogFragment dialog = InviteGuestDialogFragment.newInstance();
        dialog.setDoneListener(() -> fail("invited"));
        dialog.show(((FragmentActivity) host.current()).getSupportFragmentManager(), "invite");
        host.pass(500);
        field(dialog.getView(), R.id.et_phone).setText("55512");
        refused(host, dialog.getView().findViewById(R.id.btnSave), "Please enter valid mobile number");
        assertTrue(dialog.isAdded());
    }

    static CheckBox tick(PatientContact contact, boolean email, boolean on) {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setTag(contact);
        box.setChecked(on);
        AddTelemedSessionDataModel.getInstance().addPatContacts(email, box);
        return box;
    }

    @Test
    public void atMostTwoContactsAreInvited() throws Exception {
        AddTelemedSessionDataModel.getInstance().onClearData();
        ArrayList<PatientContact> contacts = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"}) {
            PatientContact contact = new PatientContact();
            contact.id = id;
            contact.email = id + "@mail.example";
            contact.phone = "5550201000";
            contacts.add(contact);
        }
        AddTelemedSessionDataModel.getInstance().setPatientContacts(contacts);
        tick(contacts.get(0), true, true);
        tick(contacts.get(1), false, true);
        assertFalse(tick(contacts.get(2), true, true).isChecked() || contacts.get(2).emailSelected);
        // a second channel of a contact already invited is no third contact
        assertTrue(tick(contacts.get(0), false, true).isChecked());
        tick(contacts.get(1), false, false);
        tick(contacts.get(2), true, true);
        assertEquals("[{\"id\":\"a\",\"phone\":\"5550201000\",\"email\":\"a@mail.example\"},{\"id\":\"c\",\"email\":\"c@mail.example\"}]",
                AddTelemedSessionDataModel.getInstance().getContacts().toString());
    }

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
    public void deleteOfferedOnlyWhileScheduled() {
        String key = AppHost.scheduleSession("Rules started");
        AppHost.servers().backend.startVisitAsHost(key);
        AppHost host = launchLoggedIn();
        row(host, "Rules started").performLongClick();
        assertEquals("[Copy Link, Share, Edit]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
