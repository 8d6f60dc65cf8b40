/*
 * Requests the site's slopes for the current season once and parses the reply into listPistes,
 * setting one flag for each difficulty colour present. Once the whole reply has been read, it
 * builds the two-tab pager (list by sector, plan) over that list and hides the loading text. The
 * legend button reads the four flags each time it is tapped, so it reflects whatever has been
 * parsed so far. A missing, refused or malformed reply only shows a toast and leaves the loading
 * text visible.
 */
package com.obrinia.pistes.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.pistes.R;
import com.obrinia.pistes.adapter.PistesPageAdapter;
import com.obrinia.pistes.objects.DialogLegendePiste;
import com.obrinia.pistes.objects.Piste;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the slopes, the twin of the lifts screen: it sends one request and builds the
 * tabbed pager (list by sector, plan) once the answer has been handled.
 */
public class PistesMainActivity extends AppCompatActivity implements OnSocketCompleted {

    private ViewPager vpPager;
    private PistesPageAdapter adapterViewPager;
    private TextView chargement;
    /**
     * Filled only by OnSocketCompleted and passed by reference to the pager adapter, which is
     * built after the list is complete.
     */
    private ArrayList<Piste> listPistes = new ArrayList<>();
    private TabLayout tabs;
    /**
     * Each flag turns true when at least one slope of that difficulty is in the reply; none is
     * ever reset to false.
     */
    private boolean verte = false;
    private boolean bleue = false;
    private boolean rouge = false;
    private boolean noire = false;

    /**
     * Applies the language saved in preferences before anything inflates, so every resource string
     * follows the user's choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration config = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        config.setLocale(Locale.forLanguageTag(pref.getString(ConstantCore.LANGUAGE, "")));
        Context newContext = newBase.createConfigurationContext(config);
        super.attachBaseContext(newContext);
        // Called after super.attachBaseContext so the activity's context exists; it makes the
        // module's code and resources reachable.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pistes_main);
        getUI();
        placeToolbar();
        // getUI must run before getPistes, because the reply handler uses tabs, vpPager and
        // chargement.
        getPistes();

        Button btnLegende = ((Button) findViewById(R.id.btnLegende));
        btnLegende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are filled from the answer, so before it arrives the legend shows no
                // difficulty.
                new DialogLegendePiste(PistesMainActivity.this, verte, bleue, rouge, noire).show();
            }
        });
    }

    /**
     * Called only after listPistes is filled. setupWithViewPager takes the tab titles from the
     * adapter's getPageTitle, and MODE_FIXED spreads the two tabs across the width.
     */
    private void configureViewPagerAndTabs() {
        // getBaseContext is the locale-wrapped context set in attachBaseContext, so the tab titles
        // use the chosen language.
        adapterViewPager = new PistesPageAdapter(getSupportFragmentManager(), getBaseContext(), listPistes);
        vpPager.setAdapter(adapterViewPager);
        tabs.setupWithViewPager(vpPager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
    }

    private void getUI() {
        chargement = (TextView) findViewById(R.id.chargement);
        tabs = (TabLayout) findViewById(R.id.tab_pager_pistes);
        vpPager = (ViewPager) findViewById(R.id.viewpager_pistes);
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.titleToolbar);
        title.setText(getResources().getString(R.string.titlePistes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the GET_PISTES request for the site and season, logs it and sends it; the reply comes
     * back in OnSocketCompleted through this listener.
     */
    private void getPistes() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessagePiste(ConstantCore.SITE_ID, ConstantCore.SAISON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("pistes", "message : " + message);
        new ObriniaClient(this, this.getBaseContext()).execute(message);
    }

    @Override
    public void OnSocketCompleted(String response) {
        if (response != null) {
            try {
                JSONObject jsonRes = new JSONObject(response);
                if (jsonRes.getBoolean("Status") && jsonRes.getString("Function").equals("GET_PISTES")) {
                    // Reading Pistes with getString and then parsing it accepts the array whether
                    // it is sent as a JSON string or as a nested array.
                    JSONArray jsonPistes = new JSONArray(jsonRes.getString("Pistes"));
                    for (int i = 0; i < jsonPistes.length(); i++) {
                        JSONObject piste = jsonPistes.getJSONObject(i);
                        String difficulte = piste.getString("Difficulty");
                        // -100 marks a slope with no usable position on the plan.
                        int planX = -100, planY = -100;
                        // A missing or malformed Plan_XY keeps -100. The inner catch stops a bad
                        // position from discarding the whole reply.
                        if (piste.has("Plan_XY")) {
                            try {
                                planX = piste.getJSONArray("Plan_XY").getInt(0);
                                planY = piste.getJSONArray("Plan_XY").getInt(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String horaire = piste.getString("Horaire");
                        // The text "null", or one with no dash, means no opening hours: a zero start
                        // and end.
                        if (horaire.equals("null") || !horaire.contains("-")) {
                            horaire = "0 - 0";
                        }
                        // For example, "08:30 - 16:30" splits into "08:30 " and " 16:30", which
                        // are trimmed to "08:30" and "16:30". "0 - 0" gives "0" and "0". With more
                        // dashes, only the first two parts are used.
                        String arrayHoraires[] = horaire.split("-");
                        // Name, Status and Secteur are required. If one is missing, the handler
                        // jumps to the toast: slopes already added stay in the list, but no pager
                        // is built.
                        listPistes.add(new Piste(piste.getString("Name"), piste.getString("Status"), difficulte, piste.getString("Secteur"), planX, planY, arrayHoraires[0].trim(), arrayHoraires[1].trim()));

                        // The legend shows the colours of the difficulties present.
                        if (difficulte.equals("novice")) {
                            // novice gives green, easy blue, intermediate red and advanced black;
                            // any other difficulty sets no flag.
                            verte = true;
                        } else if (difficulte.equals("easy")) {
                            bleue = true;
                        } else if (difficulte.equals("intermediate")) {
                            rouge = true;
                        } else if (difficulte.equals("advanced")) {
                            noire = true;
                        }
                    }
                    // Built only after the loop, so both fragments receive the complete list.
                    configureViewPagerAndTabs();
                    chargement.setVisibility(View.GONE);
                } else {
                    // A false Status, or a reply to another function.
                    Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            // No reply at all.
            Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }
}
