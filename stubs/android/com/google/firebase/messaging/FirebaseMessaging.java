/*
 * Stand-in for Firebase Cloud Messaging, whose push service can't be reached from here. getToken()
 * answers with a completed Task (real play-services-tasks) holding a token made once per app process,
 * like a registration.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * A random UUID, ready at once; Firebase fetches its token asynchronously.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
