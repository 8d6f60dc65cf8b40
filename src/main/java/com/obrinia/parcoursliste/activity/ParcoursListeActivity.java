/*
 * Shows one route in a tabbed pager, with the route's name as the toolbar title and an up arrow
 * that closes the screen. onCreate reads the route and its steps from the intent and keeps them in
 * fields. The inner adapter reads those fields when it builds each tab's fragment. The tab titles
 * come from the localized base context made in attachBaseContext.
 */
package com.obrinia.parcoursliste.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.fragment.FragmentParcoursCarte;
import com.obrinia.parcoursliste.fragment.FragmentParcoursDescr;
import com.obrinia.parcoursliste.fragment.FragmentParcoursListe;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.Parcours;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One route in three tabs: its description, its map and its steps. The intent carries the route
 * under "PARCOURS" and its steps under "ETAPES". The map's POI button selects the steps tab by its
 * index 2, and a step's locate action the map tab by its index 1.
 */
public class ParcoursListeActivity extends AppCompatActivity {
    /**
     * Set in onCreate, before the toolbar and the pager need it.
     */
    private Parcours parcours;
    private ArrayList<EtapeParcours> listEtapes;

    @Override
    protected void attachBaseContext(Context newBase) {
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
        setContentView(R.layout.activity_parcours_liste);
        // It is read before placeToolbar runs, because the title comes from the route's name.
        parcours = (Parcours) getIntent().getSerializableExtra("PARCOURS");
        listEtapes = (ArrayList<EtapeParcours>) getIntent().getSerializableExtra("ETAPES");
        placeToolbar();

        ViewPager vpPager = (ViewPager) findViewById(R.id.viewpager_parcoursliste);
        // getBaseContext returns the context set in attachBaseContext, so the tab titles follow
        // the saved language.
        vpPager.setAdapter(new ParcoursPageAdapter(getSupportFragmentManager(), getBaseContext()));
        TabLayout tabs = (TabLayout) findViewById(R.id.tab_pager_parcoursliste);
        tabs.setupWithViewPager(vpPager);
        // Fixed mode shows all three tabs across the bar at once, with no scrolling.
        tabs.setTabMode(TabLayout.MODE_FIXED);
    }

    private void placeToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) findViewById(R.id.titleToolbar);
        tv.setText(parcours.getNom());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The three tabs: 0 the description, 1 the map, 2 the steps.
     */
    private class ParcoursPageAdapter extends FragmentPagerAdapter {
        /**
         * The context that resolves the tab titles.
         */
        private Context context;

        ParcoursPageAdapter(FragmentManager fm, Context context) {
            // getItem runs only for a tab the fragment manager doesn't already hold; the fragments
            // it has built are kept and reused.
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FragmentParcoursDescr.newInstance(parcours);
                case 1:
                    return FragmentParcoursCarte.newInstance(parcours, listEtapes);
                // Any position past 1 lands here, and getCount limits that to 2, the steps tab.
                default:
                    return FragmentParcoursListe.newInstance(listEtapes);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return context.getResources().getString(R.string.description);
                case 1:
                    return context.getResources().getString(R.string.carteParcours);
                // As in getItem, position 2 gets the steps title.
                default:
                    return context.getResources().getString(R.string.etapesParcours);
            }
        }

        @Override
        public int getCount() {
            // This count must match the three cases of the switches above.
            return 3;
        }
    }
}
