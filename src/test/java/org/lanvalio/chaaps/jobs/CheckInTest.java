/*
 * Exercises the check-in screen that a visit link opens: a named check-in whose photo the backend
 * keeps, a tap made before the camera is ready, a blank name, the consent text's terms link, and a
 * device where a provider is already logged in. openCheckIn launches the link and waits for the
 * room's provider text and an open camera, so most tests start from a ready screen. text()
 * flattens a view tree into its strings for the terms checks. processEnds runs after every test,
 * so one test's windows don't reach the next.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lanvalio.chaaps.jobs.Provider.top;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraView;

import org.doctome.telemed.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.TermsDialogFragment;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** P4: check-in with a name and a photo reaches the waiting room; terms link; blank name; a logged-in provider. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** The test's process ends here: its windows go (see AppHost.processEnds). */
    @After
    public void processEnds() {
        AppHost.processEnds();
    }

    @Test
    public void checkInWithPhotoReachesWaitingRoom() {
        // Each test schedules its own session, so the visitor list for its key starts empty.
        String key = AppHost.scheduleSession("Check-in");
        AppHost host = openCheckIn(key);
        View root = top(host).requireView();
        ((EditText) root.findViewById(R.id.patNameEditText)).setText("Ann Lee");
        root.findViewById(R.id.checkInBtn).performClick();
        host.waitFor("the waiting room", 20000, () -> top(host) instanceof WaitingRoomFragment);
        List<JsonObject> visitors = AppHost.servers().backend.visitors(key);
        // Exactly one visitor shows the single tap made a single check-in.
        assertEquals(1, visitors.size());
        assertEquals("Ann Lee", visitors.get(0).get("user_name").getAsString());
        // The push token sent must be the device's Firebase instance token.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), visitors.get(0).get("push_token").getAsString());
        byte[] photo = AppHost.servers().backend.attachment(visitors.get(0).get("profile_uuid").getAsString());
        // Bytes are masked with 0xff because Java bytes are signed, and a raw 0xFF byte would
        // compare as -1. The length check guards the two indexed reads.
        assertTrue(photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8);
        // Closing the app ends the waiting room, whose receiver would otherwise outlive this test.
        host.current().finish();
        // Running the looper for 300 ms lets the finish and its callbacks be processed before the
        // test ends.
        host.run(300);
    }

    /** A tap on Check In before the screen has set its camera up is ignored; the next one checks in. */
    @Test
    public void tapBeforeCameraIsSetIsIgnored() {
        String key = AppHost.scheduleSession("Early tap");
        AppHost host = new AppHost();
        // openCheckIn is not used here because it waits for the camera, and this tap must come
        // before it.
        host.launch("http://127.0.0.1/join?mid=" + key);
        host.waitFor("the check-in screen", 15000, () -> top(host) instanceof CheckInRoomFragment
                && host.texts().contains("Dr. Maria Ellis MD"));
        View root = top(host).requireView();
        ((EditText) root.findViewById(R.id.patNameEditText)).setText("Ann Lee");
        root.findViewById(R.id.checkInBtn).performClick();
        // Lets 500 ms pass, beyond the 400 ms after which the screen sets up its camera.
        host.pass(500);
        host.waitFor("the camera", 10000, () -> ((CameraView) root.findViewById(R.id.camera)).isOpened());
        // No visitor for the key means the early tap posted no check-in.
        assertTrue(AppHost.servers().backend.visitors(key).isEmpty());
        root.findViewById(R.id.checkInBtn).performClick();
        host.waitFor("the waiting room", 20000, () -> top(host) instanceof WaitingRoomFragment);
        host.current().finish();
        host.run(300);
    }

    @Test
    public void blankNameIsRefused() {
        String key = AppHost.scheduleSession("Blank name");
        AppHost host = openCheckIn(key);
        View root = top(host).requireView();
        ((EditText) root.findViewById(R.id.patNameEditText)).setText("   ");
        root.findViewById(R.id.checkInBtn).performClick();
        // Four seconds of looper time gives any check-in request time to reach the backend before
        // the checks below.
        host.run(4000);
        assertTrue(top(host) instanceof CheckInRoomFragment);
        assertTrue(AppHost.servers().backend.visitors(key).isEmpty());
    }

    @Test
    public void termsLinkShowsTerms() {
        AppHost host = openCheckIn(AppHost.scheduleSession("Terms"));
        TextView consent = top(host).requireView().findViewById(R.id.consentTextView);
        ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class)[0].onClick(consent);
        FragmentManager fragments = ((FragmentActivity) host.current()).getSupportFragmentManager();
        // The dialog is found by the tag of its class name. The wait also covers the terms text,
        // which can arrive after the dialog shows.
        host.waitFor("the terms", 10000, () -> fragments.findFragmentByTag(TermsDialogFragment.class.getName()) != null
                && text(fragments.findFragmentByTag(TermsDialogFragment.class.getName()).requireView()).contains("not a substitute for emergency care"));
        // the terms text itself, not the answer's JSON
        assertFalse(text(fragments.findFragmentByTag(TermsDialogFragment.class.getName()).requireView()).contains("{"));
    }

    @Test
    public void loggedInProviderIsOfferedLogout() {
        AppHost host = new AppHost();
        host.launch(null);
        host.waitFor("the dashboard", 10000, () -> top(host) instanceof DashboardFragment);
        ((FragmentActivity) host.current()).onMenuItemSelected(0, new RoboMenuItem(R.id.action_login));
        host.waitFor("the login screen", 5000, () -> top(host).getView() != null && top(host).getView().findViewById(R.id.loginBtn) != null);
        View login = top(host).requireView();
        ((EditText) login.findViewById(R.id.et_username)).setText("dr.ellis");
        ((EditText) login.findViewById(R.id.password)).setText("Telemed#2024");
        login.findViewById(R.id.loginBtn).performClick();
        // Logged in through the app's own screen, so the app holds the provider's session as a
        // real login leaves it.
        host.waitFor("the provider's login", 15000, DocToMeApplication::isLoggedIn);

        String key = AppHost.scheduleSession("Provider on device");
        // The visit link is launched in the same host, while the provider is still logged in.
        host.launch("http://127.0.0.1/join?mid=" + key);
        host.waitFor("the logout question", 15000, () -> top(host) instanceof CheckInRoomFragment
                && ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The question's wording is compared with the app's own string resource, not with a
        // literal.
        assertEquals(host.current().getString(R.string.provider_logged_in), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming must log the provider out and keep the link's key as OpenVidManager's
        // tempVisitKey, so the visit is not lost.
        host.waitFor("the logout", 15000, () -> !DocToMeApplication.isLoggedIn() && key.equals(OpenVidManager.getInstance().tempVisitKey));
        assertTrue(top(host) instanceof CheckInRoomFragment);
    }

    private static AppHost openCheckIn(String key) {
        AppHost host = new AppHost();
        host.launch("http://127.0.0.1/join?mid=" + key);
        host.waitFor("the check-in screen", 15000, () -> top(host) instanceof CheckInRoomFragment
                && host.texts().contains("Dr. Maria Ellis MD"));
        host.pass(500); // the screen sets its camera up after 400 ms
        // Waits until the camera is open, so callers' taps reach a screen that accepts them.
        host.waitFor("the camera", 10000, () -> ((CameraView) top(host).requireView().findViewById(R.id.camera)).isOpened());
        return host;
    }

    /**
     * Depth first: a TextView gives its text, and a group gives each child's text followed by
     * '\n'. Any other view gives "". For example, a group holding TextView "A" and a group with
     * TextView "B" gives "A\nB\n\n".
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        }
        return out.toString();
    }
}
