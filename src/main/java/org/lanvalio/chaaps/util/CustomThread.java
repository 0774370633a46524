package org.lanvalio.chaaps.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread on a shared pool, so a slow task (a page fetch, say) does not
 * hold up the others.
 */
public class CustomThread {

    private static final CustomThread sInstance = new CustomThread();
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(task -> {
        // Daemon threads never keep the process alive on their own.
        Thread thread = new Thread(task, "CustomThread");
        thread.setDaemon(true);
        return thread;
    });

    private CustomThread() {
    }

    public static CustomThread getInstance() {
        return sInstance;
    }

    public void startThreadCall(Runnable task) {
        mExecutor.execute(task);
    }
}
