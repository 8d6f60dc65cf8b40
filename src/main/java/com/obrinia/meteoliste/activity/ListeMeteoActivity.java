/*
 * Shows weather lists as tabbed pages. Before any view exists, it swaps its base context for one
 * set to the language saved in preferences. onCreate then sets up the toolbar and binds a
 * ViewPager, whose pages come from MeteoPageAdapter, to a fixed TabLayout. The Up button closes
 * the screen.
 */
package com.obrinia.meteoliste.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.meteoliste.R;
import com.obrinia.meteoliste.adapter.MeteoPageAdapter;

import java.util.Locale;

public class ListeMeteoActivity extends AppCompatActivity {

    MeteoPageAdapter adapterViewPager;


    /**
     * Runs before onCreate, so every resource this screen loads, the toolbar title included, comes
     * from the locale-adjusted context. SplitCompat.install is called only after
     * super.attachBaseContext, once a base context is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        /* Passing chosen locale to screen */
        Configuration configuration = new Configuration();
        // Mode 0 is MODE_PRIVATE. The language tag is read under ConstantCore.LANGUAGE, with an
        // empty default.
        SharedPreferences mSharedPref  = newBase.getSharedPreferences(ConstantCore.PREF, 0);
        String otherLanguage = mSharedPref.getString(ConstantCore.LANGUAGE,"");
        Locale newLocale = Locale.forLanguageTag(otherLanguage);
        configuration.setLocale(newLocale);
        Context context = newBase.createConfigurationContext(configuration);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_liste_meteo);

        placeToolbar();

        configureViewPagerAndTabs();
    }

    private void placeToolbar(){
        final Toolbar toolbar = this.findViewById(R.id.toolbar);
        TextView titleToolbar = this.findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleMeteo));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void configureViewPagerAndTabs() {
        ViewPager pager = this.findViewById(R.id.viewpager_meteoliste);
        // The activity's own fragment manager hosts the pages.
        adapterViewPager = new MeteoPageAdapter(this.getSupportFragmentManager(), this.getBaseContext());
        pager.setAdapter(adapterViewPager);
        TabLayout tabs = this.findViewById(R.id.tab_pager_meteoliste);
        // Tab count and labels follow the adapter's pages. MODE_FIXED spreads the tabs across the
        // width instead of letting them scroll.
        tabs.setupWithViewPager(pager);
        tabs.setTabMode(TabLayout.MODE_FIXED);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The Up arrow enabled in placeToolbar arrives as android.R.id.home and ends this
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
