package org.lanvalio.chaaps.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the app in Robolectric against the stand-in servers, launches
 * the manifest's launcher activity (with -Dlink=... as a visit link; KEY in it stands for the key of
 * a session that the seeded provider schedules first), runs the main looper for
 * -Dseconds (default 8), then prints the visible texts (the screen's, then any dialog's) and writes
 * target/screen.png.
 * Excluded from the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        System.out.println("stand-in backend: " + AppHost.servers().baseUrl());
        String link = System.getProperty("link", "");
        if (link.contains("KEY")) {
            // The seeded provider schedules a session first; KEY stands for its visit key.
            link = link.replace("KEY", AppHost.scheduleSession("Visit from the start command"));
            System.out.println("visit link: " + link);
        }
        host.launch(link);
        host.run(Long.parseLong(System.getProperty("seconds", "8")) * 1000);
        System.out.println("== screen: " + host.current().getClass().getSimpleName() + " ==");
        for (String text : host.texts()) System.out.println(text);
        for (String text : host.dialogTexts()) System.out.println(text);
        host.savePng("target/screen.png");
        System.out.println("== written: target/screen.png ==");
    }
}
