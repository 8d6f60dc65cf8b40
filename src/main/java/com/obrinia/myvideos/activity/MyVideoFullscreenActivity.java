/*
 * Plays one video in a full-screen layout, in the language saved in the preferences. The address
 * comes as a string extra, and playback starts only once the player reports that it is prepared.
 */
package com.obrinia.myvideos.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.myvideos.R;

import java.util.Locale;

/**
 * Plays the video at URL_VIDEO over the whole screen; back closes it.
 */
public class MyVideoFullscreenActivity extends AppCompatActivity {

    /**
     * Kept as a field so that the prepared listener can reach the view it was set on.
     */
    private VideoView video;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration configuration = new Configuration();
        String language = base.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        configuration.setLocale(Locale.forLanguageTag(language));
        super.attachBaseContext(base.createConfigurationContext(configuration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_video_fullscreen);

        video = findViewById(R.id.videoFullScreen);
        // The listener is set before the address is given, so the prepared event can't be missed;
        // start then runs once the media is ready.
        video.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                video.start();
            }
        });
        // The extra is parsed as it stands into a Uri. The player loads it and then fires the
        // listener above.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("URL_VIDEO")));
    }
}
