/*
 * Checks in a patient from the visit link, then rings the provider's call twice. Each time the
 * host starts the visit, the resulting push shows notification 200, and sending its full-screen
 * intent opens the incoming-call screen. The first ring is declined: the backend records the
 * visitor's status as declined, the notification goes, and the waiting room returns. The second is
 * accepted and leads into the call, again with the notification removed. ring() holds the steps
 * both rounds share, and notifications() reads the shadow of the current activity's
 * NotificationManager.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.top;

import android.app.NotificationManager;
import android.content.Context;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.CallFragment;
import org.lanvalio.chaaps.fragments.openVidu.IncomingCallFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** P10: the provider's call rings in the waiting room; the patient declines it, then accepts the next one. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void callRingsAndIsDeclinedThenAccepted() throws Exception {
        // true checks in through the app's own check-in screen, so the visitor has a real device
        // check-in.
        CheckedIn p = new CheckedIn("Pat Doe", true);
        AppHost host = p.host;
        String key = p.key;

        ring(host, key);
        host.current().findViewById(R.id.ll_decline_call).performClick();
        // All three must hold at once: the backend status, the waiting room back on top, and no
        // notification under id 200.
        host.waitFor("the decline", 10000, () -> "declined".equals(AppHost.servers().backend.visitors(key).get(0).get("status").getAsString())
                && top(host) instanceof WaitingRoomFragment && notifications(host).getNotification(200) == null);

        // The visit is started again for the same key, so a second ring must follow a decline.
        ring(host, key);
        host.current().findViewById(R.id.ll_accept_call).performClick();
        host.waitFor("the call", 15000, () -> top(host) instanceof CallFragment);
        // Accepting must also cancel the ringing notification.
        assertEquals(null, notifications(host).getNotification(200));
    }

    /** The host starts the visit; the push rings; the system opens the notification's full-screen intent. */
    private static void ring(AppHost host, String key) throws Exception {
        AppHost.servers().backend.startVisitAsHost(key);
        host.waitFor("the ringing notification", 10000, () -> notifications(host).getNotification(200) != null);
        // "android.title" is the extras key under which a notification holds its title.
        assertEquals("Incoming Call from Maria Ellis", notifications(host).getNotification(200).extras.getString("android.title"));
        // Sending the full-screen intent does what the system does when it shows a ringing call.
        notifications(host).getNotification(200).fullScreenIntent.send();
        host.waitFor("the incoming call screen", 10000, () -> top(host) instanceof IncomingCallFragment && host.texts().contains("Maria Ellis"));
    }

    private static ShadowNotificationManager notifications(AppHost host) {
        // Looked up on each call from whichever activity is current at that moment.
        return Shadows.shadowOf((NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
