// Stand-in for Firebase Instance ID (the real one needs Google's servers). The push token is a
// random UUID made once and kept for the life of the process; the app sends it to its backend,
// and the stand-in backend queues pushes for it (delivered to the app's messaging service by
// the test host).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task already completed with this process's token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
