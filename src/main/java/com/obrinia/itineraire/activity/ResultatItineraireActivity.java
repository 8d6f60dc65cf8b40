/*
 * Shows a computed route in two swiped tabs, under a title bar whose up arrow closes the screen.
 * Everything comes from the launching intent. The start and end points, the GPX data and path, and
 * a list of strings go to the map fragment. The time, the climb, the descent and the route text go
 * to the steps fragment. The language saved in the shared preferences is applied before any view
 * exists, so both fragments' texts follow it.
 */
package com.obrinia.itineraire.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.itineraire.R;
import com.obrinia.itineraire.fragment.FragmentCarteItineraire;
import com.obrinia.itineraire.fragment.FragmentListeItineraire;
import com.obrinia.itineraire.objects.Point;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The route ItineraireActivity got from the server: the map with its track and markers (tab 0)
 * and the list of its steps (tab 1, shown first).
 */
public class ResultatItineraireActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved language tag sets the locale of a fresh configuration. The context built from
        // it becomes this activity's base, so every getString here returns text in that language.
        Configuration newOverride = new Configuration();
        SharedPreferences pref = newBase.getSharedPreferences(ConstantCore.PREF, 0);
        newOverride.setLocale(Locale.forLanguageTag(pref.getString(ConstantCore.LANGUAGE, "")));
        super.attachBaseContext(newBase.createConfigurationContext(newOverride));
        // This runs after super.attachBaseContext, once the activity has a base context, so the
        // split's code and resources can be reached from it.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultat_itineraire);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.titleToolbar)).setText(getString(R.string.titleItineraire));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Intent intent = getIntent();
        final String time = intent.getStringExtra("time");
        final String denivelePos = intent.getStringExtra("denivelePos");
        final String deniveleNeg = intent.getStringExtra("deniveleNeg");
        final String itineraire = intent.getStringExtra("itinerairedata");
        final Point depart = (Point) intent.getSerializableExtra("valeurDepart");
        final Point arrivee = (Point) intent.getSerializableExtra("valeurArrivee");
        final String gpxFilePath = intent.getStringExtra("gpxFilepath");
        final String gpxData = intent.getStringExtra("gpxData");
        final ArrayList<String> listItineraire = intent.getStringArrayListExtra("listItineraire");

        ViewPager pager = findViewById(R.id.viewpager_itineraire);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed
        // state; the other page stays started. getItem runs only for a page the fragment manager
        // doesn't already hold, so the extras reach each fragment through its newInstance
        // arguments.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return FragmentCarteItineraire.newInstance(depart, arrivee, gpxData, gpxFilePath, listItineraire);
                }
                return FragmentListeItineraire.newInstance(time, denivelePos, deniveleNeg, itineraire);
            }

            @Override
            public int getCount() {
                // This count must agree with getItem and getPageTitle, which treat any position
                // other than 0 as the steps page.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.ongletCarteI : R.string.ongletEtapesI);
            }
        });
        TabLayout tabs = findViewById(R.id.tab_pager_itineraire);
        tabs.setupWithViewPager(pager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
        // It is called after the tabs are wired, so the tab strip follows it and the steps tab is
        // the one selected when the screen opens.
        pager.setCurrentItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish closes the screen, but the call still falls through to super, which handles
            // any other items.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
