package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.fragments.openVidu.utils.IncomingCallService;
import org.lanvalio.chaaps.fragments.openVidu.utils.OpenVidManager;
import org.lanvalio.chaaps.gcm.AppFirebaseMessagingService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Rules of the pushes (AppFirebaseMessagingService) and of the ringing service that P9 and P10 rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A checked-in visit with the chat closed; the visitor uuid and id are stored unless told otherwise. */
    private static void storeVisit(boolean withVisitor) {
        OpenVidManager m = OpenVidManager.getInstance();
        m.setVisitKey("key1");
        m.setVezoId("room-1");
        m.setSessionId("ses1");
        m.setPatUsername("Pat Doe");
        m.setVisitorUUID(withVisitor ? "uuid-1" : "");
        m.setVisitorID(withVisitor ? "7" : "");
        m.updateChat(false);
    }

    @Before
    public void checkedIn() {
        storeVisit(true);
    }

    private static void deliver(long ageMs, String... data) {
        Bundle extras = new Bundle();
        for (int i = 0; i < data.length; i += 2) extras.putString(data[i], data[i + 1]);
        extras.putLong("google.sent_time", System.currentTimeMillis() - ageMs);
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(extras));
    }

    private static String[] chatFrom(String sender) {
        return new String[]{"type", "telemed_chat_sent", "sender_user_name", sender, "chat_room_id", "key1", "body", "Hi",
                "chat_message_id", "5", "datetime", "2026-01-01 10:00:00"};
    }

    private static final String[] CALL = {"type", "telemed_call_started", "caller_name", "Maria Ellis", "session_id", "ses1", "ring_timeout", "30"};

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void pushesAreDroppedWithoutAStoredVisitor() {
        storeVisit(false);
        deliver(0, chatFrom("Maria Ellis"));
        deliver(0, CALL);
        assertTrue(ChatUtil.getInstance().getOfflineMessages().isEmpty());
        assertNull(notification(1000));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void ownChatMessagesAreSkippedAndOthersStoredAndNotified() {
        deliver(0, chatFrom("Pat Doe"));
        assertTrue(ChatUtil.getInstance().getOfflineMessages().isEmpty());
        assertNull(notification(1000));

        deliver(0, chatFrom("Maria Ellis"));
        assertEquals(1, ChatUtil.getInstance().getOfflineMessages().size());
        assertEquals("Maria Ellis", ChatUtil.getInstance().getOfflineMessages().get(0).getMemberData());
        assertNotNull(notification(1000));
    }

    @Test
    public void ringTimeoutCountsFromTheMessageSentTime() {
        deliver(30_000, CALL); // as old as its ring timeout: the call is over
        assertNull(shadowOf(app).getNextStartedService());

        deliver(2_000, CALL);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IncomingCallService.class.getName(), started.getComponent().getClassName());
        assertEquals(30, started.getIntExtra(OpenVidManager.EXTRA_RING_TIME, 0));
    }

    @Test
    public void ringingGivesUpAfterTheRingTime() throws Exception {
        boolean[] ignored = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ignored[0] = true;
            }
        }, new IntentFilter("action_incoming_call_ignored"));
        Intent intent = new Intent(app, IncomingCallService.class).putExtra(OpenVidManager.EXTRA_CALL_FROM, "Maria Ellis")
                .putExtra(OpenVidManager.EXTRA_SESSION_ID, "ses1").putExtra(OpenVidManager.EXTRA_RING_TIME, 1);
        ServiceController<IncomingCallService> service = Robolectric.buildService(IncomingCallService.class, intent).create().startCommand(0, 1);
        assertNotNull(notification(200));

        long end = System.currentTimeMillis() + 10_000;
        while (!ignored[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(ignored[0]);
        assertNull(notification(200));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
