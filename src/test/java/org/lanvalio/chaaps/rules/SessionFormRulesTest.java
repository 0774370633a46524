package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanvalio.chaaps.jobs.Provider.*;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.InviteGuestDialogFragment;
import org.lanvalio.chaaps.fragments.provider.room.AddTeleMSessionFragment;
import org.lanvalio.chaaps.fragments.provider.room.models.AddTelemedSessionDataModel;
import org.lanvalio.chaaps.fragments.provider.room.models.PatientContactsModel.PatientContact;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The session form's own checks: title, guest email and mobile (form and call dialog), at most two patient contacts. */
@RunWith(RobolectricTestRunner.class)
public class SessionFormRulesTest {

    static EditText field(View root, int id) {
        return root.findViewById(id).findViewById(R.id.etFloating);
    }

    static void refused(AppHost host, View button, String toast) {
        ShadowToast.reset();
        button.performClick();
        pass(host, 300);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formRefusesEmptyTitleAndBadGuests() throws Exception {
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
    public void inviteDialogRefusesBadMobile() throws Exception {
        AppHost host = launchLoggedIn();
        waitTop(host, org.lanvalio.chaaps.fragments.provider.room.RoomListFragment.class);
        InviteGuestDialogFragment dialog = InviteGuestDialogFragment.newInstance();
        boolean[] done = {false};
        dialog.setDoneListener(() -> done[0] = true);
        dialog.show(((FragmentActivity) host.current()).getSupportFragmentManager(), "invite");
        pass(host, 500);
        field(dialog.getView(), R.id.et_phone).setText("55512");
        refused(host, dialog.getView().findViewById(R.id.btnSave), "Please enter valid mobile number");
        assertFalse(done[0]);
        assertTrue(dialog.isAdded());
    }

    static CheckBox box(PatientContact contact) {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        box.setTag(contact);
        return box;
    }

    static void tick(CheckBox box, boolean email) {
        box.setChecked(!box.isChecked());
        AddTelemedSessionDataModel.getInstance().addPatContacts(email, box);
    }

    @Test
    public void atMostTwoContactsAreInvited() throws Exception {
        AddTelemedSessionDataModel.getInstance().onClearData();
        PatientContact[] contacts = new PatientContact[3];
        for (int i = 0; i < 3; i++) {
            contacts[i] = new PatientContact();
            contacts[i].id = "c" + i;
            contacts[i].email = "c" + i + "@mail.example";
            contacts[i].phone = "555020100" + i;
        }
        AddTelemedSessionDataModel.getInstance().setPatientContacts(new ArrayList<>(Arrays.asList(contacts)));
        CheckBox firstMail = box(contacts[0]), secondPhone = box(contacts[1]), thirdMail = box(contacts[2]), firstPhone = box(contacts[0]);
        tick(firstMail, true);
        tick(secondPhone, false);
        tick(thirdMail, true);
        assertFalse(thirdMail.isChecked());
        assertFalse(contacts[2].emailSelected);
        // a second channel of a contact already invited is not a third contact
        tick(firstPhone, false);
        assertTrue(contacts[0].cellSelected);
        tick(secondPhone, false);
        tick(thirdMail, true);
        assertTrue(contacts[2].emailSelected);
        assertEquals("[{\"id\":\"c0\",\"phone\":\"5550201000\",\"email\":\"c0@mail.example\"},{\"id\":\"c2\",\"email\":\"c2@mail.example\"}]",
                AddTelemedSessionDataModel.getInstance().getContacts().toString());
    }
}
