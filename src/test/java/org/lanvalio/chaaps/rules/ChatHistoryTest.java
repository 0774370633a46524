/*
 * Seeds the backend with one provider chat message for a scheduled visit and stores the user from
 * an HTTP login as the current user. It then asks ChatUtil to load that visit's history and checks
 * the single stored message's text and sender. The After hook clears the in-memory user so later
 * tests do not start logged in.
 */
package org.lanvalio.chaaps.rules;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.DocToMeApplication;
import org.lanvalio.chaaps.fragments.openVidu.utils.ChatUtil;
import org.lanvalio.chaaps.host.AppHost;
import org.lanvalio.chaaps.jobs.Provider;
import org.lanvalio.chaaps.models.ChatMessage;
import org.lanvalio.chaaps.models.User;
import org.lanvalio.chaaps.util.AppData;
import org.lanvalio.chaaps.util.GsonUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** P9, provider side: a logged-in provider loads the visit's chat history (get_chat) into the chat store. */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    @After
    public void logOut() {
        AppData.getInstance().setAppCurrentUser(null);
    }

    @Test
    public void loggedInProviderLoadsTheVisitHistory() {
        AppHost host = new AppHost();
        String key = AppHost.scheduleSession("History visit");
        AppHost.servers().backend.sendChatAsProvider(key, "Earlier note");
        // What a login leaves: the user from users/login stored as the current user
        User user = GsonUtil.getGson().fromJson(Provider.loginOverHttp(), User.class);
        DocToMeApplication.prefs.setAppCurrentUser(user);
        AppData.getInstance().setAppCurrentUser(user);

        // No app screen is launched: a bare FragmentActivity is the context loadChatFromApi gets,
        // and host serves only for waitFor polling.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the callback lambda set the flag.
        boolean[] loaded = {false};
        ChatUtil.getInstance().loadChatFromApi(activity, key, () -> loaded[0] = true);
        host.waitFor("the chat history", 10000, () -> loaded[0]);
        List<ChatMessage> stored = ChatUtil.getInstance().getOfflineMessages();
        // Exactly one message: the seeded note, with none repeated.
        assertEquals(1, stored.size());
        assertEquals("Earlier note", stored.get(0).getText());
        // The sender is the logged-in provider's name.
        assertEquals("Maria Ellis", stored.get(0).getMemberData());
    }
}
