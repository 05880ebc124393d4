package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (stubs/): the messaging token is made here, and a new one
 * after deleteInstanceId.
 */
public class FirebaseInstanceId {
    private String token;

    public static FirebaseInstanceId getInstance() {
        return FirebaseApp.getInstance().get(FirebaseInstanceId.class, app -> new FirebaseInstanceId());
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
