package org.lanvalio.chaaps.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalio.chaaps.activities.MainActivity;
import org.lanvalio.chaaps.host.AppHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * V14: at start the app asks the store page for the current version (build/hosts leads the
 * store's name to this machine); with no answer it stays on its screen and offers no update.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void storeWithoutAnswerLeavesTheAppAsItIs() throws Exception {
        AtomicBoolean asked = new AtomicBoolean();
        try (ServerSocket store = new ServerSocket(443)) {
            Thread listener = new Thread(() -> {
                try (Socket s = store.accept()) {
                    asked.set(true);
                } catch (Exception ignored) {
                }
            });
            listener.start();
            AppHost host = new AppHost();
            host.launch(null);
            host.waitFor("the update check to ask the store", 15000, () -> asked.get() && host.current() instanceof MainActivity);
            host.run(1000);
            assertTrue(host.texts().contains("Continue"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
