/*
 * Shows a battery warning dialog over an otherwise empty, untitled activity, and the activity ends
 * whichever button is pressed. onCreate first copies the user extras into fields, then builds the
 * dialog: the later button only finishes, while OK looks up the pass-list activity class by name
 * at run time, forwards all six extras to it, finishes and starts it. The message and title are
 * picked afterwards from the fifty or twenty value, and only then is the dialog created and shown.
 */
package com.obrinia.avoriaz.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.avoriaz.R;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

/**
 * Battery-level popup with no layout of its own: "TITRE_TXT" picks the text, and the user extras
 * are passed on to the pass list (ChoixForfaitListActivity) when the user accepts.
 */
public class PercentTwentyFiftyActivity extends AppCompatActivity {
    //UTILISATEUR
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private String firebaseToken;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The language tag saved in the shared preferences is applied to a new configuration, so
        // the dialog strings below resolve in that language.
        Configuration config = new Configuration();
        SharedPreferences sharedpreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        Locale locale = Locale.forLanguageTag(sharedpreferences.getString(ConstantCore.LANGUAGE, ""));
        config.setLocale(locale);
        Context context = newBase.createConfigurationContext(config);
        super.attachBaseContext(context);
        // SplitCompat lets this activity load classes of installed feature modules, which the
        // by-name lookup in the OK handler relies on when the pass list lives in such a module.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title has to happen before any content is added; no layout is ever set, so
        // the dialog is all the user sees.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getInfosIntent();

        //afficher popup
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // ajout bouton
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //quitter l'activité (eviter le retour dessus
                Intent intent = null;
                try {
                    // The class is resolved by name, so this module needs no compile-time link to
                    // it; if the lookup throws, the exception is only printed and neither finish
                    // nor startActivity runs.
                    Class passListClass = Class.forName("com.obrinia.gestionforfait.activity.ChoixForfaitListActivity");
                    intent = new Intent(PercentTwentyFiftyActivity.this, passListClass);
                    // The keys read in getInfosIntent are written back unchanged, so the next
                    // screen receives the same user, firebase token included.
                    intent.putExtra("UID", uid);
                    intent.putExtra("EMAIL", email);
                    intent.putExtra("PARTNER_ID", partnerId);
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("FIREBASE_TOKEN", firebaseToken);
                    // finish does not end this method, so startActivity still runs from this
                    // context after it.
                    finish();
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //quitter l'activité (eviter le retour dessus
                finish();
            }
        });



        //personnalisation en fonciton de l'alert
        Bundle extras = getIntent().getExtras();
        String batteryLevel = extras.getString("TITRE_TXT");
        // Only these two values fill the dialog; any other value leaves it with no title or
        // message, showing just the two buttons.
        if (batteryLevel.equals("fifty")) {
            alertDialog.setMessage(R.string.percentsBattery50Txt).setTitle(R.string.percentsBattery50Titre);
        } else if (batteryLevel.equals("twenty")) {
            // Only the twenty-percent text is parsed as HTML, so markup in that string shows as
            // styled text instead of raw tags.
            alertDialog.setMessage(Html.fromHtml(getResources().getString(R.string.percentsBattery20Txt))).setTitle(R.string.percentsBattery20Titre);
        }
        // Title and message are set before create because the builder applies its settings to the
        // dialog when it is created.
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Reads the six user extras; any that the caller left out stays null and is forwarded as null.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
    }
}
