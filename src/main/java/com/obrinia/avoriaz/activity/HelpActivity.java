/*
 * Shows the help screen: the activity_help layout under a toolbar whose title comes from titleHelp
 * and whose up arrow closes the activity. Before the activity is attached, attachBaseContext swaps
 * in a context built from the language tag saved in the shared preferences, so every string on the
 * screen, the toolbar title included, resolves in that language. onCreate then sets up the
 * toolbar, copies the user extras into fields and looks up the replay text view.
 */
package com.obrinia.avoriaz.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.avoriaz.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {

    //UI
    TextView tvReplayParcoursTuto;

    //UTILISATEUR
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A fresh Configuration carries only the locale set below; createConfigurationContext
        // applies it over the base context's own configuration.
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        super.attachBaseContext(context);
        // SplitCompat.install runs after super.attachBaseContext because it needs the attached
        // context; it makes code and resources of installed feature modules reachable from this
        // activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        placeToolbar();
        getInfosIntent();

        getUI();
    }

    private void getUI(){
        tvReplayParcoursTuto = findViewById(R.id.tvReplayParcoursTuto);
    }

    //AFFICHAGE DE LA TOOLBAR
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        //titre de la toolbar
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleHelp));
        setSupportActionBar(toolbar);
        // The toolbar must already be the action bar here, or the up arrow would not be placed on
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getInfosIntent() {
        // Each extra is null when the caller did not put it under that key.
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //clic sur le btn back
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        // Returning super's result keeps the default menu handling; for the up arrow, finish has
        // already been requested.
        return super.onOptionsItemSelected(item);
    }
}
