/*
 * Shows one point of interest that arrives as a serializable intent extra: its name on a button,
 * its landscape image loaded with Picasso, and its description text. Before the activity attaches,
 * its context is switched to the language stored in shared preferences. onCreate reads the extra,
 * sets up the toolbar, then looks up the views (getUI) and fills them (setUI), in that order,
 * because setUI uses the view fields that getUI assigns. The route button is hidden when both
 * coordinates are zero. Otherwise it either opens turn-by-turn navigation or starts a route
 * activity that is looked up by class name.
 */
package com.example.coupsdecoeur.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.object.CoupDeCoeur;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.squareup.picasso.Picasso;
import com.obrinia.core.domain.ConstantCore;

import java.util.Locale;

public class DetailCoupDeCoeurActivity extends AppCompatActivity {
    private Button btnCC;
    private Button btnItineraireCC;
    private CoupDeCoeur coupDeCoeur;
    private TextView descriptionCC;
    private ImageView imgCC;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in one whose configuration carries the stored language tag, so
        // that resources for this screen load in that language.
        Configuration overrideConfiguration = new Configuration();
        String lang = newBase.getSharedPreferences(ConstantCore.PREF, 0).getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(lang);
        overrideConfiguration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
        // Called after super.attachBaseContext so that the activity can reach code and resources
        // from installed dynamic feature splits.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_coup_de_coeur);
        // Precondition: the launching intent must carry a CoupDeCoeur under this key, because the
        // lines below dereference it without a check.
        this.coupDeCoeur = (CoupDeCoeur) getIntent().getSerializableExtra("COUP_DE_COEUR");
        placeToolbar();
        getUI();
        setUI();
        // Only an exact 0.0 on both axes counts as having no location, so a point at (0.0, 12.5)
        // still gets the route button.
        if (this.coupDeCoeur.getLatitude() == 0.0d && this.coupDeCoeur.getLongitude() == 0.0d) {
            this.btnItineraireCC.setVisibility(View.GONE);
        } else if (ConstantCore.SITE_ID.equals("69")) {
            this.btnItineraireCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The doubles are concatenated with their default text form, so 45.5 and 6.25
                    // give "google.navigation:q=45.5,6.25".
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + DetailCoupDeCoeurActivity.this.coupDeCoeur.getLatitude() + "," + DetailCoupDeCoeurActivity.this.coupDeCoeur.getLongitude());
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricting the package makes the view intent go straight to that maps app
                    // instead of letting the system pick a handler.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    DetailCoupDeCoeurActivity.this.startActivity(mapIntent);
                }
            });
        } else {
            this.btnItineraireCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The target class is resolved by name at click time. If it is not on the
                        // classpath, the exception is only logged and nothing opens.
                        Intent activityITI = new Intent(DetailCoupDeCoeurActivity.this, Class.forName("com.obrinia.itineraire.activity.ItineraireActivity"));
                        activityITI.putExtra("LAT_DECOUV_ITI", DetailCoupDeCoeurActivity.this.coupDeCoeur.getLatitude());
                        activityITI.putExtra("LONG_DECOUV_ITI", DetailCoupDeCoeurActivity.this.coupDeCoeur.getLongitude());
                        DetailCoupDeCoeurActivity.this.startActivity(activityITI);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) findViewById(R.id.titleToolbar);
        tv.setText(getResources().getString(R.string.titleCoupsDeCoeur));
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen and returns to the activity that started it. The super
        // call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getUI() {
        this.imgCC = (ImageView) findViewById(R.id.imgCoupDeCoeur);
        this.btnCC = (Button) findViewById(R.id.btnNomCC);
        this.descriptionCC = (TextView) findViewById(R.id.descriptionCC);
        this.btnItineraireCC = (Button) findViewById(R.id.btnItineraireCC);
    }

    private void setUI() {
        this.btnCC.setText(this.coupDeCoeur.getNom());
        // Picasso loads the image asynchronously and fills imgCC when it arrives, so the text
        // fields may appear first.
        Picasso.get().load(this.coupDeCoeur.getPaysage()).into(this.imgCC);
        this.descriptionCC.setText(this.coupDeCoeur.getDescription());
    }
}
