/*
 * Landing screen of the connexion module. It applies the saved language, lays out the logo for the
 * current site and opens LoginActivity from its button. The only data it passes on is the
 * FIREBASE_TOKEN extra of its own intent, copied into the login intent. It never finishes itself,
 * so back from the form returns here, until a successful sign-in clears the task.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

/**
 * Landing screen shown when no usable session is stored: the app's logo and the way into the
 * sign-in form, which gets the Firebase token this screen was given.
 */
public class MainActivity extends AppCompatActivity {

    private Button btnConnexion;
    private ImageView idLogoApp;

    @Override
    protected void attachBaseContext(Context base) {
        Configuration newConf = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String lang = prefs.getString(ConstantCore.LANGUAGE, "");
        // Resources follow the saved language tag; the "" default gives the root locale, and
        // SplitCompat is installed after attaching so that module resources resolve.
        Locale loc = Locale.forLanguageTag(lang);
        newConf.setLocale(loc);
        super.attachBaseContext(base.createConfigurationContext(newConf));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_connexion);

        btnConnexion = findViewById(R.id.btnConnexion);
        idLogoApp = findViewById(R.id.idLogoApp);
        // Same per-site handling as LoginActivity: the logo is hidden for one site id, and set to
        // 350 px wide and 400 px down for another. Every other site keeps the layout's own size
        // and margin.
        if (ConstantCore.SITE_ID.equals("63")) {
            idLogoApp.setVisibility(View.GONE);
        } else if (ConstantCore.SITE_ID.equals("69")) {
            idLogoApp.getLayoutParams().width = 350;
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) idLogoApp.getLayoutParams();
            m.topMargin = 400;
        }

        btnConnexion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // Read from this screen's intent at click time. It is null when this screen was
                // started without the extra, and LoginActivity then passes null on.
                intent.putExtra("FIREBASE_TOKEN", getIntent().getStringExtra("FIREBASE_TOKEN"));
                startActivity(intent);
            }
        });
    }
}
