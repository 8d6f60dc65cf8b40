package com.obrinia.core.callback;

/**
 * Receives the reply of a request sent with ObriniaClient, on the main thread. A null result means
 * the request could not be sent or got no reply.
 */
public interface OnSocketCompleted {
    void OnSocketCompleted(String result);
}
