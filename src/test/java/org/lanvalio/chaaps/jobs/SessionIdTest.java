/*
 * Launches the app to the dashboard, types a scheduled session's key one character at a time into
 * the session ID field, and checks how the field shows it. It then presses Continue and waits for
 * the check-in screen, whose stored visit key must equal the raw key.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.top;

import android.widget.EditText;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.dashboard.DashboardFragment;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.fragments.room.CheckInRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;

/** P3: a Session ID typed on the dashboard (shown as rrr-rrrr-rrr) and Continue open the session's check-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionIdTest {

    @Test
    public void sessionIdOpensCheckIn() {
        String key = AppHost.scheduleSession("By Session ID");
        AppHost host = new AppHost();
        host.launch(null);
        host.waitFor("the dashboard", 10000, () -> top(host) instanceof DashboardFragment);
        EditText field = top(host).requireView().findViewById(R.id.et_session_id);
        // Appending each char to the Editable fires the field's text listeners once per keystroke,
        // as real typing would, rather than once for the whole key as setText would.
        for (char c : key.toCharArray()) {
            field.getText().append(c);
        }
        // The dashes go after the 3rd and 7th characters, so a ten-character key "abcdefghij" must
        // read "abc-defg-hij".
        assertEquals(key.substring(0, 3) + "-" + key.substring(3, 7) + "-" + key.substring(7), field.getText().toString());
        top(host).requireView().findViewById(R.id.btn_continue).performClick();
        host.waitFor("the check-in screen", 15000, () -> top(host) instanceof CheckInRoomFragment);
        // The manager holds the key without dashes, so the dashes exist only in the field's
        // display.
        assertEquals(key, OpenVidManager.getInstance().tempVisitKey);
    }
}
