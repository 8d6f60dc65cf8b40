/*
 * Shows the detail screen for one point of interest using only values passed as intent extras.
 * attachBaseContext applies the language saved in shared preferences and installs split support;
 * onCreate then reads that language, looks up views, sets up the toolbar, copies the extras into
 * fields and fills the screen. Each optional detail uses the literal text "null" to mean absent
 * and hides its whole row in that case. The mail, website and phone rows become tappable and hand
 * off to other apps through intents, and the route button sends the stored coordinates to a maps
 * navigation intent.
 */
package com.obrinia.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.squareup.picasso.Picasso;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.plan.R;

import java.util.Locale;

public class PlanDetailPoisActivity extends AppCompatActivity {

    private TextView tvNomPoi;
    private TextView tvDescPoi;
    private ImageView ivPoi;
    private TextView tvAccessibilitePoi;
    private TextView tvAdressePoi;
    private TextView tvHorairePoi;
    private TextView tvMailPoi;
    private TextView tvPrixPoi;
    private TextView tvSiteWebPoi;
    private TextView tvTelPoi;

    private String nomPoi;
    private String descPoi;
    private String accessibilitePoi;
    private String adressePoi;
    private String horairePoi;
    private String mailPoi;
    private String prixPoi;
    private String siteWebPoi;
    private String telPoi;
    private String imagePoi;

    private LinearLayout linearLayoutDetailAccessibilite;
    private LinearLayout linearLayoutDetailAdresse;
    private LinearLayout linearLayoutDetailHoraire;
    private LinearLayout linearLayoutDetailMail;
    private LinearLayout linearLayoutDetailPrix;
    private LinearLayout linearLayoutDetailSiteWeb;
    private LinearLayout linearLayoutDetailTel;

    private String langue;
    private Button btnItineraire;
    /**
     * Filled from getDoubleExtra, which yields 0 when the extra is missing, so a missing
     * coordinate is sent to navigation as 0.
     */
    private Double latitudePoi;
    private Double longitudePoi;

    private SharedPreferences mSharedPref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // A fresh Configuration carrying only the saved locale is applied to the base context, so
        // resources for this activity load in the chosen language.
        Configuration cfg = new Configuration();
        SharedPreferences mSharedPrefSplitInstall = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        cfg.setLocale(Locale.forLanguageTag(mSharedPrefSplitInstall.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(newBase.createConfigurationContext(cfg));
        // Runs after super.attachBaseContext because it works on the attached context; it makes
        // the code and resources of an installed on-demand module usable here.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail_pois);

        getPrefs();

        // Falls back to "en" when no language is stored, "none" being only a marker for the
        // missing key; the value picks the placeholder drawable below.
        langue = "en";
        String languePrefs = mSharedPref.getString(ConstantCore.LANGUAGE, "none");
        if (!languePrefs.equals("none")) {
            langue = languePrefs;
        }

        // Order matters: the views must exist before listeners and texts are set, and
        // getParameters must fill the fields before the first equals call on them.
        getUI();
        placeToolbar();
        getParameters();

        btnItineraire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a navigation URI from the coordinates, e.g. latitude 45.5 and longitude
                // 6.2 give "google.navigation:q=45.5,6.2"; setPackage limits the intent to the
                // Google Maps app.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + String.valueOf(latitudePoi) + "," + String.valueOf(longitudePoi));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            }
        });

        tvNomPoi.setText(nomPoi);
        tvDescPoi.setText(descPoi);

        // Looks up a drawable named after the language, e.g. "image_non_disponible_en";
        // getIdentifier returns 0 when no drawable has that name.
        int resID = getResources().getIdentifier("image_non_disponible_" + langue, "drawable", getPackageName());
        // The text "null" marks a missing image; otherwise Picasso loads the address in the
        // background and shows the language placeholder if loading fails.
        if (!imagePoi.equals("null")) {
            Picasso.get().load(imagePoi).error(resID).into(ivPoi);
        } else {
            ivPoi.setImageResource(resID);
        }

        // The extra must be present, since its field is dereferenced here; each detail row below
        // follows the same pattern of hiding its whole layout, label included, when the value is
        // "null".
        if (accessibilitePoi.equals("null")) {
            linearLayoutDetailAccessibilite.setVisibility(View.GONE);
        } else {
            tvAccessibilitePoi.setText(accessibilitePoi);
        }

        if (adressePoi.equals("null")) {
            linearLayoutDetailAdresse.setVisibility(View.GONE);
        } else {
            tvAdressePoi.setText(adressePoi);
        }
        if (horairePoi.equals("null")) {
            linearLayoutDetailHoraire.setVisibility(View.GONE);
        } else {
            tvHorairePoi.setText(horairePoi);
        }

        if (mailPoi.equals("null")) {
            linearLayoutDetailMail.setVisibility(View.GONE);
        } else {
            // The span runs from 0 to the full length, underlining the whole address; together
            // with bold italic it marks the text as tappable.
            SpannableString content = new SpannableString(mailPoi);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvMailPoi.setText(content);
            tvMailPoi.setTypeface(tvMailPoi.getTypeface(), Typeface.BOLD_ITALIC);
            tvMailPoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // setDataAndType sets the mailto scheme and plain text type together, because
                    // setType alone would clear the data; the address goes into EXTRA_EMAIL as a
                    // one-element array.
                    emailIntent.setDataAndType(Uri.parse("mailto:"), "text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailPoi});
                    startActivity(emailIntent);
                }
            });
        }

        if (prixPoi.equals("null")) {
            linearLayoutDetailPrix.setVisibility(View.GONE);
        } else {
            tvPrixPoi.setText(prixPoi);
        }

        if (siteWebPoi.equals("null")) {
            linearLayoutDetailSiteWeb.setVisibility(View.GONE);
        } else {
            // Same full-length underline and bold italic styling as the mail row.
            SpannableString content = new SpannableString(siteWebPoi);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvSiteWebPoi.setText(content);
            tvSiteWebPoi.setTypeface(tvSiteWebPoi.getTypeface(), Typeface.BOLD_ITALIC);
            tvSiteWebPoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored text is parsed without change, and the view intent opens
                    // whichever app handles that URI.
                    Uri uri = Uri.parse(siteWebPoi);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        if (telPoi.equals("null")) {
            linearLayoutDetailTel.setVisibility(View.GONE);
        } else {
            SpannableString content = new SpannableString(telPoi);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tvTelPoi.setText(content);
            tvTelPoi.setTypeface(tvTelPoi.getTypeface(), Typeface.BOLD_ITALIC);
            tvTelPoi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Surrounding spaces are trimmed before building the URI, e.g. " 0123 "
                    // becomes "tel:0123"; ACTION_DIAL only opens the dialer with the number filled
                    // in and places no call.
                    String uri = "tel:" + telPoi.trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Looks up every view once; must run after setContentView, as findViewById finds nothing
     * before the layout is set.
     */
    private void getUI() {
        tvNomPoi = (TextView) findViewById(R.id.titrePoi);
        tvDescPoi = (TextView) findViewById(R.id.textDescPoi);
        ivPoi = (ImageView) findViewById(R.id.imagePoi);
        tvAccessibilitePoi = (TextView) findViewById(R.id.textAccessibilitePoi);
        tvAdressePoi = (TextView) findViewById(R.id.textAdressePoi);
        tvHorairePoi = (TextView) findViewById(R.id.textHorairePoi);
        tvMailPoi = (TextView) findViewById(R.id.textMailPoi);
        tvPrixPoi = (TextView) findViewById(R.id.textPrixPoi);
        tvSiteWebPoi = (TextView) findViewById(R.id.textSiteWebPoi);
        tvTelPoi = (TextView) findViewById(R.id.textTelPoi);
        btnItineraire = (Button) findViewById(R.id.btnItineraire);
        linearLayoutDetailAccessibilite = (LinearLayout) findViewById(R.id.linearLayoutDetailAccessibilite);
        linearLayoutDetailAdresse = (LinearLayout) findViewById(R.id.linearLayoutDetailAdresse);
        linearLayoutDetailHoraire = (LinearLayout) findViewById(R.id.linearLayoutDetailHoraire);
        linearLayoutDetailMail = (LinearLayout) findViewById(R.id.linearLayoutDetailMail);
        linearLayoutDetailPrix = (LinearLayout) findViewById(R.id.linearLayoutDetailPrix);
        linearLayoutDetailSiteWeb = (LinearLayout) findViewById(R.id.linearLayoutDetailSiteWeb);
        linearLayoutDetailTel = (LinearLayout) findViewById(R.id.linearLayoutDetailTel);
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleToolbar = (TextView) findViewById(R.id.titleToolbar);
        // The title goes into a custom TextView inside the toolbar layout rather than the action
        // bar's own title.
        titleToolbar.setText(getResources().getString(R.string.titleDetailPoi));
        // setSupportActionBar must come before getSupportActionBar, which returns the toolbar
        // installed here; the up arrow it enables reports android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow simply closes this screen with finish; the item is still passed on to the
        // superclass afterwards.
        if (id == android.R.id.home) {
           finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keys must match those the launching code puts in the intent; getStringExtra gives null for
     * an absent key.
     */
    private void getParameters(){
        nomPoi = getIntent().getStringExtra("NOM");
        descPoi = getIntent().getStringExtra("DESC");
        imagePoi = getIntent().getStringExtra("IMAGE");
        accessibilitePoi = getIntent().getStringExtra("ACCESSIBILITE");
        adressePoi = getIntent().getStringExtra("ADRESSE");
        horairePoi = getIntent().getStringExtra("HORAIRE");
        mailPoi = getIntent().getStringExtra("MAIL");
        prixPoi = getIntent().getStringExtra("PRIX");
        siteWebPoi = getIntent().getStringExtra("SITE_WEB");
        telPoi = getIntent().getStringExtra("TEL");

        latitudePoi = getIntent().getDoubleExtra("LATITUDE", 0);
        longitudePoi = getIntent().getDoubleExtra("LONGITUDE", 0);
    }

    private void getPrefs(){
        // Uses the same preferences file, ConstantCore.PREF, that attachBaseContext reads the
        // locale from.
        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
    }
}
