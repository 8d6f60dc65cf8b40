/*
 * Stands in for ExoMedia's com.devbrackets.android.exomedia.listener.OnPreparedListener (ExoMedia
 * is served by no registry here): told when the video view's media is ready to play.
 */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
