/*
 * Shows the terms-of-use screen after sign-in, records the user's acceptance and sends them on to
 * the next screens. onCreate loads preferences, sets the language, binds the views and reads the
 * user fields from the launching Intent. Ticking the terms box reveals the start button. Pressing
 * it saves acceptance, sends newsletter and language requests through ObriniaClient, then opens
 * the home screen and, depending on ConstantCore flags, a tutorial and a pass-entry screen. Both
 * requests report back through OnSocketCompleted, which tells them apart by the reply's Function
 * field.
 */
package com.obrinia.connexion.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.connexion.R;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CguActivity extends AppCompatActivity implements OnSocketCompleted {

    private CheckBox cguCheckbox, newsletterCheckbox;
    private Button btnStart;
    /**
     * User fields copied from the launching Intent by getInfosIntent and passed on unchanged as
     * extras to each screen opened on start; any of them is null if its extra was absent.
     */
    private String uid, email, partnerId, firstName, lastName, firebaseToken, forfait;
    private SharedPreferences mSharedPref;
    /**
     * Editor shared by setLanguage, the start handler and setNewsletter; each write is followed by
     * apply so it is persisted without blocking.
     */
    private SharedPreferences.Editor editor;
    private TextView tvCgu, tvCguText;
    /**
     * Language code sent to the server; it stays "en" unless setLanguage finds a saved value or a
     * French system locale.
     */
    private String language ="en";
    private ImageView idLogoApp;

    @Override
    protected void attachBaseContext(Context base) {
        // Builds the base context with the locale saved under ConstantCore.LANGUAGE before any
        // resources are read, then installs SplitCompat so this activity can use resources of
        // dynamically delivered modules.
        Configuration newConf = new Configuration();
        SharedPreferences prefs = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String lang = prefs.getString(ConstantCore.LANGUAGE, "");
        Locale loc = Locale.forLanguageTag(lang);
        newConf.setLocale(loc);
        super.attachBaseContext(base.createConfigurationContext(newConf));
        SplitCompat.install(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgu);
        getPrefs();
        setLanguage();
        getUI();

        getInfosIntent();


        Resources res = getResources();
        // The terms text takes the app name as its format argument; tvCgu gets LinkMovementMethod
        // so links in the HTML text set below respond to taps.
        String cgu1 = String.format(res.getString(R.string.cguText), res.getString(R.string.app_name));
        tvCguText.setText(cgu1);
        tvCgu.setMovementMethod(LinkMovementMethod.getInstance());

        String cgu2 = getResources().getString(R.string.cgu2, ConstantCore.ABOUT_DATA);
        tvCgu.setText(Html.fromHtml(cgu2));


        //condition d'utilisation
        cguCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button shows only while the box is ticked; INVISIBLE keeps its space
                // in the layout when it is hidden again.
                if (cguCheckbox.isChecked()) {
                    btnStart.setVisibility(View.VISIBLE);
                } else {
                    btnStart.setVisibility(View.INVISIBLE);
                }
            }
        });

        //START APP
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Acceptance is saved first, so it stays recorded even if resolving the next
                // screens fails below.
                editor.putBoolean(ConstantCore.YST_CGU_ACCEPT, true);
                editor.apply();

                // Both requests are handed to ObriniaClient with this activity as callback, so
                // their replies arrive in OnSocketCompleted.
                setNewsletter();
                setLangueWS();

                //connecté - aller vers l'appli
                Class CLASS_HOME;
                try {
                    // The home class is resolved by name; if it, or either class resolved below,
                    // cannot be found, the catch only prints the stack trace, and any screen
                    // started before the failure stays started.
                    CLASS_HOME = Class.forName(ConstantCore.CLASS_HOME);

                    //go to home...avec informations utilisateur
                    Intent goToAccountActivity = new Intent(CguActivity.this, CLASS_HOME);
                    goToAccountActivity.putExtra("UID", uid);
                    goToAccountActivity.putExtra("EMAIL", email);
                    goToAccountActivity.putExtra("PARTNER_ID", partnerId);
                    goToAccountActivity.putExtra("FIRSTNAME", firstName);
                    goToAccountActivity.putExtra("LASTNAME", lastName);
                    goToAccountActivity.putExtra("FIREBASE_TOKEN", firebaseToken);
                    finish();
                    startActivity(goToAccountActivity);

                    // The tutorial opens only when ConstantCore.SAISON is "hiver", and the pass
                    // screen only when ConstantCore.SKIPASS is true; each is started after home
                    // with the same user extras, and the pass screen also gets the pass number and
                    // DECLENCHEUR "cgu".
                    if(ConstantCore.SAISON.equals("hiver")){
                        Class CLASS_TUTO;
                        CLASS_TUTO = Class.forName("com.obrinia.tutodebut.activity.MainTutoActivity");

                        //go to tuto...avec informations utilisateur
                        Intent goToTutoActivity = new Intent(CguActivity.this, CLASS_TUTO);
                        goToTutoActivity.putExtra("UID", uid);
                        goToTutoActivity.putExtra("EMAIL", email);
                        goToTutoActivity.putExtra("PARTNER_ID", partnerId);
                        goToTutoActivity.putExtra("FIRSTNAME", firstName);
                        goToTutoActivity.putExtra("LASTNAME", lastName);
                        goToTutoActivity.putExtra("FIREBASE_TOKEN", firebaseToken);
                        startActivity(goToTutoActivity);
                    }
                    if (ConstantCore.SKIPASS) {
                        Class FORFAIT_CLASS = Class.forName("com.obrinia.forfait.activity.FillForfaitActivity");
                        Intent goToForfaitActivity = new Intent(CguActivity.this, FORFAIT_CLASS);
                        goToForfaitActivity.putExtra("DECLENCHEUR", "cgu");
                        goToForfaitActivity.putExtra("UID", uid);
                        goToForfaitActivity.putExtra("EMAIL", email);
                        goToForfaitActivity.putExtra("PARTNER_ID", partnerId);
                        goToForfaitActivity.putExtra("FIRSTNAME", firstName);
                        goToForfaitActivity.putExtra("LASTNAME", lastName);
                        goToForfaitActivity.putExtra("FIREBASE_TOKEN", firebaseToken);
                        goToForfaitActivity.putExtra("NUMFORFAIT", forfait);
                        startActivity(goToForfaitActivity);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen clears the tick and hides the button, so the terms must be
        // accepted again before starting.
        cguCheckbox.setChecked(false);
        btnStart.setVisibility(View.INVISIBLE);
    }


    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        firebaseToken = getIntent().getStringExtra("FIREBASE_TOKEN");
        forfait = getIntent().getStringExtra("NUMFORFAIT");
    }

    private void getUI() {
        cguCheckbox = findViewById(R.id.cguCheckbox);
        newsletterCheckbox =findViewById(R.id.newsletterCheckbox);
        btnStart = findViewById(R.id.btnStart);
        btnStart.setVisibility(View.INVISIBLE);
        tvCgu =  findViewById(R.id.tvCgu);
        tvCguText =  findViewById(R.id.tvCguText);
        idLogoApp =  findViewById(R.id.idLogoApp);
        // Site IDs "63" and "69" change the logo: the first hides it, the second sets its width to
        // 350 pixels and its top margin to 400 pixels through the same layout params object.
        if(ConstantCore.SITE_ID.equals("63")){
                    idLogoApp.setVisibility(View.GONE);
                }else if(ConstantCore.SITE_ID.equals("69")) {
                    idLogoApp.getLayoutParams().width = 350;
                    ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) idLogoApp.getLayoutParams();
                    m.topMargin = 400;
                }
    }

    private void getPrefs() {
        mSharedPref = this.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        editor = mSharedPref.edit();
    }

    private void setNewsletter() {
        String message = null;
        try {
            // The newsletter choice is sent as the string "true" or "false" and is also stored
            // locally under NEWSLETTER.
            message = ObriniaHelpers.generateMessageSetNewsletter(ConstantCore.APP_ID,
                    partnerId, uid, String.valueOf(newsletterCheckbox.isChecked()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString("NEWSLETTER", String.valueOf(newsletterCheckbox.isChecked()));
        editor.apply();
        Log.d("CGUActivity", "message : " + message);

        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);
    }

    private void setLangueWS() {
        String message = null;
        try {
            // The language code is sent upper-cased, so "fr" becomes "FR".
            message = ObriniaHelpers.generateMessageSetLanguage(ConstantCore.SITE_ID,
                    partnerId, language.toUpperCase(), uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("LANGUEDEBUG", "message langue : " + message);

        ObriniaClient obriniaClient = new ObriniaClient(this, getApplicationContext());
        obriniaClient.execute(message);
    }

    public void setLanguage() {
        String applanguage = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        Log.d("APPLANGUAGE", "langueapp : " + applanguage);

        // With no saved language, the system locale decides: a French system stores "fr" and sets
        // language to "fr", while any other, for example German, stores "en" and language keeps
        // its "en" default. A saved value such as "fr" is used as is.
        if (applanguage.equals("none")) {

            String langueGeneral = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
            if (langueGeneral.equals("fr")) {
                editor.putString(ConstantCore.LANGUAGE, "fr");
                editor.apply();
                language = "fr";
            } else {
                editor.putString(ConstantCore.LANGUAGE, "en");;
                editor.apply();
            }
        } else {
            language = applanguage;
        }
        Locale locale = new Locale(language);

        // The chosen locale becomes the JVM default and is applied to the base context's
        // resources, so strings read later in onCreate use it.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void OnSocketCompleted(String result) {
        if (result != null) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                Log.d("CGUActivity", "response : " + jsonResult.toString());

                // getBoolean throws JSONException when Status is missing or cannot be read as a
                // boolean, so such a reply shows the service-problem toast from the catch.
                boolean status = jsonResult.getBoolean("Status");
                Log.d("CGUActivity", "status : " + status);

                String fct = jsonResult.getString("Function");
                Log.d("CGUActivity", "function : " + fct);

                // Only the newsletter reply shows a success toast; the language reply shows a
                // toast only on failure, and a reply with any other Function shows nothing.
                if(fct.equals("SET_NEWSLETTER")){
                    if (jsonResult.get("Status").equals(true)) {
                        Toast.makeText(this, getResources().getString(R.string.newsletterPref), Toast.LENGTH_SHORT).show();
                    } else {
                            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }else if(fct.equals("SET_LANGUAGE")){
                    if (!jsonResult.get("Status").equals(true)) {
                        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException exception) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }

    }
}
