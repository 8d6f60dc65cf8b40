/*
 * Stands in for ExoMedia's com.devbrackets.android.exomedia.listener.OnCompletionListener (ExoMedia
 * is served by no registry here): told when the video view's media has played to its end.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
