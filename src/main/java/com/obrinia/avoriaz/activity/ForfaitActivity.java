/*
 * Presents two purchase options and starts the matching purchase activity when one is tapped. Each
 * tap is allowed only when Utils reports connectivity; otherwise Utils asks the user to get
 * online. The user identity extras received at launch are forwarded unchanged to the chosen
 * screen, together with the language. Before the activity attaches, its context is rebuilt in the
 * language stored in preferences, and split-install support is set up.
 */
package com.obrinia.avoriaz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.avoriaz.R;
import com.obrinia.core.Utils;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class ForfaitActivity extends AppCompatActivity {

    boolean isKeyboardShowing = false;
    private WebView webviewForfait;
    private RelativeLayout relativeView;
    /**
     * Copied from the launching intent in getInfosIntent and only passed on, never changed here.
     */
    private String uid, email, partnerId, firstName, lastName, langue;
    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;

    RelativeLayout classicForf, youstiForf;
    TextView txtShredForf;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A fresh Configuration carrying only the locale is built from the language saved in the
        // shared preferences.
        Configuration conf = new Configuration();
        SharedPreferences preference_loc = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String langue_loc = preference_loc.getString(ConstantCore.LANGUAGE,"");
        conf.setLocale(Locale.forLanguageTag(langue_loc));

        // Handing the locale-specific context to super makes every resource of this activity
        // resolve in the stored language. SplitCompat.install comes after it because it needs the
        // attached base context.
        Context context = newBase.createConfigurationContext(conf);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forfait);

        // Order matters: the views must be looked up in getUI before the text and listeners below
        // use them, or they are still null.
        placeToolbar();

        getInfosIntent();
        getUI();

        // Html.fromHtml renders the markup held in the string resource, so tags in it appear as
        // formatting.
        txtShredForf.setText(Html.fromHtml(getResources().getString(R.string.shredForf)));

        classicForf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, so a connection lost after the screen
                // opened is still caught.
                if(Utils.getConnectivityStatus(ForfaitActivity.this)){
                    Intent intent = new Intent(ForfaitActivity.this, AchatForfaitClassiqueActivity.class);
                    setInfosIntent(intent);
                    // The language is added separately because setInfosIntent forwards only the
                    // identity fields; both click handlers do this.
                    intent.putExtra("LANGUE",langue);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(ForfaitActivity.this);
                }
            }
        });

        youstiForf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.getConnectivityStatus(ForfaitActivity.this)){
                    Intent intent = new Intent(ForfaitActivity.this, AchatForfaitObriniaActivity.class);
                    setInfosIntent(intent);
                    intent.putExtra("LANGUE",langue);
                    startActivity(intent);
                }else{
                    Utils.demandeInternetForService(ForfaitActivity.this);
                }
            }
        });

    }

    private void getUI() {
        txtShredForf = findViewById(R.id.txtShredForf);
        classicForf = findViewById(R.id.classicForf);
        youstiForf = findViewById(R.id.youstiForf);
    }

    /**
     * Missing extras leave the matching field null, and that null is forwarded as is.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        langue = getIntent().getStringExtra("LANGUE");
    }

    private void setInfosIntent(Intent intent) {
        intent.putExtra("UID",uid);
        intent.putExtra("EMAIL",email);
        intent.putExtra("PARTNER_ID",partnerId);
        intent.putExtra("FIRSTNAME",firstName);
        intent.putExtra("LASTNAME",lastName);
    }

    /**
     * The title goes into a separate TextView inside the toolbar. Enabling home-as-up shows the
     * back arrow that onOptionsItemSelected handles.
     */
    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textView = findViewById(R.id.titleToolbar);
        textView.setText(getResources().getString(R.string.titleForfait));
        //On indique qu'on veut utiliser la Toolbar comme ActionBar :
        this.setSupportActionBar(toolbar);
        //On affiche la flèche de retour :
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * A tap on the home arrow closes this activity and returns to the previous screen; the event
     * is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();//Récupération de l'id de l'objet ActionBar
        if(id == android.R.id.home){//S'il s'agit d'un clic sur la flèche de retour
            finish();//On ferme l'activité.
        }
        return super.onOptionsItemSelected(item);
    }
}
