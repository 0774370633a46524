package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.*;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.provider.room.AddTeleMSessionFragment;
import org.lanvalio.chaaps.fragments.provider.room.RoomListFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.util.spinnerUtil.MaterialSpinner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** V4: schedule a session with a patient, two of the patient's contacts and a guest; edit it and re-invite; a patient finds it by its key. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleSessionTest {

    static EditText field(AppHost host, int id) {
        return view(host, id).findViewById(R.id.etFloating);
    }

    @Test
    public void schedulesEditsAndIsFoundByKey() throws Exception {
        AppHost host = launchLoggedIn();
        openSessionOption(host, R.id.scheduleSessionTv);
        waitTop(host, AddTeleMSessionFragment.class);
        until(host, "the owner as provider", 15000, () -> host.texts().contains("Maria Ellis"));
        // the dropdown offers the room's providers, whether the list's load cached them or this screen loads them
        assertEquals(2, ((MaterialSpinner) view(host, R.id.customMaterialSpinner)).getAdapter().getCount());

        pickSuggestion(host, view(host, R.id.mtvPatient).findViewById(R.id.customAutoCompleteTv), "Jane");
        until(host, "the patient's contacts", 15000, () -> host.texts().contains("John Doe - Spouse"));
        withText(host, "jane.doe@mail.example").performClick();
        withText(host, "(555) 020-1002").performClick();
        field(host, R.id.et_title).setText("V4 checkup");
        field(host, R.id.et_email).setText("guest.v4@mail.example");
        field(host, R.id.et_phone).setText("5550303030");
        view(host, R.id.et_add_external).performClick();
        withText(host, "guest.v4@mail.example (555) 030-3030");
        view(host, R.id.btnSave).performClick();

        waitTop(host, RoomListFragment.class);
        row(host, "V4 checkup").performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitTop(host, AddTeleMSessionFragment.class);
        pass(host, 1000);
        field(host, R.id.et_title).setText("V4 checkup, moved");
        view(host, R.id.btnSave).performClick();
        assertEquals("Do you want to resend invitation to participants of selected Telemed Session?",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitTop(host, RoomListFragment.class);
        row(host, "V4 checkup, moved");

        JsonObject saved = AppHost.servers().backend.sessions().stream()
                .filter(s -> s.get("title").getAsString().equals("V4 checkup, moved")).findFirst().get();
        assertEquals("1001", saved.get("pid").getAsString());
        assertEquals("[{\"id\":\"3001\",\"type\":\"self\",\"name\":\"Jane Doe\",\"email\":\"jane.doe@mail.example\"},"
                + "{\"id\":\"3002\",\"type\":\"spouse\",\"name\":\"John Doe\",\"phone\":\"5550201002\"}]", saved.get("patient_contacts").toString());
        assertEquals("[{\"phone\":\"5550303030\",\"email\":\"guest.v4@mail.example\"}]", saved.get("participants").toString());

        String key = saved.get("visit_key").getAsString();
        JsonObject found = http(AppHost.servers().baseUrl() + "/telemeds/get_by_visit_key.json?visit_key=" + key, null);
        assertEquals(key, found.getAsJsonObject("data").get("visit_key").getAsString());
    }
}
