/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid). The served library needs a Firebase
 * project's settings and Firebase's servers, neither of which this program has, so here the request
 * for the instance id fails, as it does on a device that cannot reach the service: the caller then
 * keeps no token.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** A task that has already failed: there is no Firebase service to give an id and token. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forException(new IllegalStateException("No Firebase service is reachable"));
    }
}
