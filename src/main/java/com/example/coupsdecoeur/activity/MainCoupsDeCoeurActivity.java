/*
 * Lists the points of interest for the configured site as tabbed pages. onCreate reads an optional
 * name to open, sets up the toolbar and views, then sends a request built by ObriniaHelpers
 * through ObriniaClient, with this activity as the OnSocketCompleted callback. The callback parses
 * the JSON reply and keeps only enabled entries in coupsDeCoeurList. Only after that does it build
 * the pager adapter from the list and hide the loading text. When a name was passed in,
 * configureViewPagerAndTabs then opens the detail screen for the matching entries, so that jump
 * can happen only after a successful reply.
 */
package com.example.coupsdecoeur.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.adapter.CoupsDeCoeurPageAdapter;
import com.example.coupsdecoeur.object.CoupDeCoeur;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainCoupsDeCoeurActivity extends AppCompatActivity implements OnSocketCompleted {
    private CoupsDeCoeurPageAdapter adapterViewPager;
    private TextView chargement;
    private TabLayout tabs;
    private ViewPager vpPager;
    /**
     * Filled only in OnSocketCompleted. The adapter receives this same list instance.
     */
    private ArrayList<CoupDeCoeur> coupsDeCoeurList = new ArrayList<>();
    /**
     * An empty string means that no entry was requested. It stays empty when the NOMCC extra is
     * missing.
     */
    private String ccSelected = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale override as the detail screen: the resources follow the language stored in
        // preferences.
        Configuration overrideConfiguration = new Configuration();
        String lang = newBase.getSharedPreferences(ConstantCore.PREF, 0).getString(ConstantCore.LANGUAGE, "");
        Locale locale = Locale.forLanguageTag(lang);
        overrideConfiguration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(overrideConfiguration));
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_coups_de_coeur);
        Bundle extras = getIntent().getExtras();
        // The containsKey check, together with the "" default, keeps ccSelected non-null before it
        // is compared later.
        if (extras != null && extras.containsKey("NOMCC")) {
            this.ccSelected = extras.getString("NOMCC", "");
        }
        placeToolbar();
        getUI();
        // Must run after getUI, because the reply handler uses chargement, tabs and vpPager, which
        // getUI assigns.
        getPOI();
    }

    private void getUI() {
        this.chargement = (TextView) findViewById(R.id.chargement);
        this.tabs = (TabLayout) findViewById(R.id.tab_pager_coupsdecoeur);
        this.vpPager = (ViewPager) findViewById(R.id.viewpager_coupsdecoeur);
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) findViewById(R.id.titleToolbar);
        tv.setText(getResources().getString(R.string.titleCoupsDeCoeur));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void configureViewPagerAndTabs() {
        // Built only once the list is filled, so the adapter starts with the final set of entries.
        this.adapterViewPager = new CoupsDeCoeurPageAdapter(getSupportFragmentManager(), getBaseContext(), this.coupsDeCoeurList);
        this.vpPager.setAdapter(this.adapterViewPager);
        // Creates the tabs from the pages that the adapter reports.
        this.tabs.setupWithViewPager(this.vpPager);
        // MODE_FIXED spreads all tabs across the width without scrolling.
        this.tabs.setTabMode(TabLayout.MODE_FIXED);
        if (!this.ccSelected.equals("")) {
            // Open the detail of every entry whose name matches the requested one
            for (int i = 0; i < this.coupsDeCoeurList.size(); i++) {
                // The match is exact and case-sensitive, so a requested name that differs only in
                // case opens nothing.
                if (this.coupsDeCoeurList.get(i).getNom().equals(this.ccSelected)) {
                    Intent intent = new Intent(this, DetailCoupDeCoeurActivity.class);
                    intent.putExtra("COUP_DE_COEUR", this.coupsDeCoeurList.get(i));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnSocketCompleted(String response) {
        // A null response is ignored without a message, and the loading text stays visible.
        if (response != null) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                Log.d("DecouverteMain", "response : " + jsonResponse.toString());
                // A missing Status key throws JSONException, which is caught below and shows the
                // service problem toast.
                boolean status = jsonResponse.getBoolean("Status");
                Log.d("DecouverteMain", "status : " + status);
                // When Status is false, nothing is shown and the loading text remains.
                if (status) {
                    // A successful reply for any other Function value shows the service problem
                    // toast instead of building the pager.
                    if (jsonResponse.get("Function").equals("GET_POI_V2")) {
                        // The Poi value is read as text and parsed again into an array, and each
                        // element is re-parsed the same way.
                        JSONArray poiArray = new JSONArray(jsonResponse.getString("Poi"));
                        for (int i = 0; i < poiArray.length(); i++) {
                            JSONObject poi = new JSONObject(poiArray.get(i).toString());
                            String description = poi.getString("Description");
                            // Gps is read as a [latitude, longitude] array, so [45.9, 6.1] gives a
                            // latitude of 45.9 and a longitude of 6.1.
                            double latitude = poi.getJSONArray("Gps").getDouble(0);
                            double longitude = poi.getJSONArray("Gps").getDouble(1);
                            boolean isEnable = poi.getBoolean("IsEnable");
                            String nom = poi.getString("Nom");
                            String photo = poi.getString("Photo");
                            // Every key read here is required. One missing key throws and ends the
                            // loop, so entries already added stay in the list, but the pager is
                            // not built and the toast appears.
                            String photo2 = poi.getString("Photo2");
                            // Only enabled points are shown
                            if (isEnable) {
                                this.coupsDeCoeurList.add(new CoupDeCoeur(nom, description, photo, photo2, latitude, longitude));
                            }
                        }
                        // The pager and tabs are built only from this successful path, after the
                        // whole array has been read.
                        configureViewPagerAndTabs();
                        this.chargement.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                Toast.makeText(this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getPOI() {
        String messageForServer = null;
        try {
            messageForServer = ObriniaHelpers.generateMessageGetPointsRemarquables(ConstantCore.SITE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("Statistiques", "message : " + messageForServer);
        // This activity is passed as the OnSocketCompleted listener, so the reply arrives in
        // OnSocketCompleted above.
        new ObriniaClient(this, getApplicationContext()).execute(messageForServer);
    }
}
