/*
 * Stand-in for Firebase Instance ID's result (see FirebaseInstanceId): only the member this app
 * calls.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The token the messaging service would deliver to. */
    String getToken();
}
