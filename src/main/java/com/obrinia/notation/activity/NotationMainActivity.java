/*
 * Shows a rating prompt with two buttons, and each button ends the screen. The localized context
 * is set up before the layout, as in the app's other screens.
 */
package com.obrinia.notation.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.notation.R;

import java.util.Locale;

/**
 * Asks the user to rate the app. Rating opens the app's page in the store, found by its package
 * name (the store's web page when no store app is installed); the other choice closes the screen.
 */
public class NotationMainActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        super.attachBaseContext(context);
        // This runs after the base context is attached, so the split's resources, including this
        // layout, resolve through it.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notation_main);

        findViewById(R.id.btnNoter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store is opened first and then this screen finishes, so coming back from the
                // store doesn't land on the prompt again.
                openStore();
                finish();
            }
        });

        findViewById(R.id.btnPlusTard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openStore() {
        String packageName = getPackageName();
        try {
            // An installed store app handles the market scheme. With none installed, startActivity
            // throws ActivityNotFoundException, and the web address below opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
