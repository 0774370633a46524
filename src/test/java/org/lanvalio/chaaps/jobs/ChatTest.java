/*
 * Drives a checked-in patient through chat with the provider: the waiting room's send control
 * opens the chat, a whitespace-only message and then a real one are sent, and the provider's reply
 * appears in the open chat. Back in the waiting room, the next provider message arrives as a
 * notification whose content intent reopens the chat showing it. Each step waits until the screen
 * shows the expected state. The backend's stored chats for the visit key confirm what the app
 * posted.
 */
package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertEquals;
import static org.lanvalio.chaaps.jobs.Provider.top;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import org.doctome.telemed.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.chat.ChatFragment;
import org.lanvalio.chaaps.fragments.room.WaitingRoomFragment;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** P9: a checked-in patient chats with the provider from the waiting room and from the chat notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void patientAndProviderExchangeMessages() throws Exception {
        CheckedIn p = new CheckedIn("Pat Doe");
        AppHost host = p.host;
        String key = p.key;

        host.current().findViewById(R.id.ll_send_msg).performClick();
        host.waitFor("the chat", 5000, () -> top(host) instanceof ChatFragment);
        EditText field = host.current().findViewById(R.id.messageEditText);
        // Three spaces rather than an empty string, so the count below covers text that is blank
        // only once trimmed.
        field.setText("   ");
        host.current().findViewById(R.id.sendMsgBtn).performClick();
        field.setText("Hello doctor");
        host.current().findViewById(R.id.sendMsgBtn).performClick();
        // Waiting for both "You" and the text shows the message was rendered as the patient's own.
        host.waitFor("own message shown", 10000, () -> host.texts().contains("You") && host.texts().contains("Hello doctor"));
        assertEquals(1, AppHost.servers().backend.chats(key).size()); // the blank one was never sent
        assertEquals("Hello doctor", AppHost.servers().backend.chats(key).get(0).get("message").getAsString());

        // The reply is sent while the chat is still open, so it must reach the screen without the
        // chat being reopened.
        AppHost.servers().backend.sendChatAsProvider(key, "Hello Pat");
        host.waitFor("the reply", 10000, () -> host.texts().contains("Hello Pat"));

        // Chat closed: the next message is stored and notified; the notification opens the chat
        host.current().onBackPressed();
        host.waitFor("the waiting room", 5000, () -> top(host) instanceof WaitingRoomFragment);
        AppHost.servers().backend.sendChatAsProvider(key, "Are you there?");
        ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) host.current().getSystemService(Context.NOTIFICATION_SERVICE));
        // Polled, because the notification under id 1000 shows up only after the message has been
        // delivered.
        host.waitFor("the chat notification", 10000, () -> notifications.getNotification(1000) != null);
        // Sending the content intent does what a tap on the notification would.
        notifications.getNotification(1000).contentIntent.send();
        host.waitFor("the chat with the new message", 10000, () -> top(host) instanceof ChatFragment && host.texts().contains("Are you there?"));
    }
}
