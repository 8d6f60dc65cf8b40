/*
 * Stands in for ExoMedia's com.devbrackets.android.exomedia.ui.widget.VideoView (ExoMedia is served
 * by no registry here), with only the members the app calls. A layout holding Android's own
 * android.widget.VideoView, centred, which does the loading and playing; the prepared and
 * completion events are passed on to ExoMedia's listener types.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends RelativeLayout {

    private final android.widget.VideoView player;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new android.widget.VideoView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(player, params);
    }

    /** Loads the video at that address; the prepared listener is told when it can play. */
    public void setVideoURI(Uri uri) {
        player.setVideoURI(uri);
    }

    /** Loads the video at that path or address again, as setVideoURI does. */
    public void setVideoPath(String path) {
        player.setVideoPath(path);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared();
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    /** Starts or resumes playing the loaded video. */
    public void start() {
        player.start();
    }
}
