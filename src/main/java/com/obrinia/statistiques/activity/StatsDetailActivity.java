/*
 * Shows one statistics record across four swipeable pages. The record arrives as the serializable
 * "Object" extra, and a "FROM" extra says which list button opened the screen. onCreate binds the
 * views, sets up the toolbar, reads FROM, builds the pager and then reads the record and shows its
 * date. The inner adapter passes that same record to the first three page fragments as their
 * "Object" argument, but the fourth page gets only the record's GPX URL. When FROM is "trajet" the
 * pager opens directly on the fourth page, and the page indicator follows every page selection.
 */
package com.obrinia.statistiques.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.rd.PageIndicatorView;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.statistiques.R;
import com.obrinia.statistiques.fragments.FragmentStatsFirstPage;
import com.obrinia.statistiquesete.fragments.FragmentStatsSecondPageE;
import com.obrinia.statistiquesete.fragments.FragmentStatsThirdPageE;
import com.obrinia.statistiques.fragments.FragmentStatsFourthPage;
import com.obrinia.statistiques.objects.StatsDetail;

import java.util.Locale;

public class StatsDetailActivity extends AppCompatActivity {

    /**
     * Dot indicator under the pager. Its selection is updated only by the page-change listener
     * added in getViewPager.
     */
    PageIndicatorView pageIndicatorView;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private TextView date;
    /**
     * Set at the end of onCreate and read lazily by SectionsPagerAdapter.getItem, so it must be
     * assigned before the pager creates its pages.
     */
    private StatsDetail statsDetail;

    private String provenance;

    /**
     * Builds a context whose locale comes from the language tag saved in the shared preferences,
     * so every resource this activity loads uses the chosen language. When no tag is saved, the
     * default is an empty string.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Configuration override = new Configuration();
        SharedPreferences sharedPreferences = newBase.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String languageTag = sharedPreferences.getString(ConstantCore.LANGUAGE, "");
        override.setLocale(Locale.forLanguageTag(languageTag));
        Context localizedContext = newBase.createConfigurationContext(override);
        super.attachBaseContext(localizedContext);

        // Runs after super so that code and resources from dynamically delivered feature modules
        // can be reached from this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_detail);
        getUI();
        placeToolbar();

        // StatAdapter sends either "voir" or "trajet" here. It must be read before getViewPager,
        // which compares it with "trajet".
        provenance = getIntent().getStringExtra("FROM");

        getViewPager();

        // Unchecked cast of the extra. The date line needs the record to be present.
        statsDetail = (StatsDetail) getIntent().getSerializableExtra("Object");
        date.setText(statsDetail.getDate());
    }

    private void getUI() {
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        mViewPager = findViewById(R.id.container);
        date = findViewById(R.id.date);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.titleToolbar);

        title.setText(getResources().getString(R.string.titleStats));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The toolbar's up arrow closes this screen and returns to the caller. The item is still
     * passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void getViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Only onPageSelected does anything. It moves the indicator to the page the user landed
        // on.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Index 3 is the fourth page, built from the GPX URL. Any other FROM value leaves the
        // pager on page 0.
        if(provenance.equals("trajet")){
            Log.d("FROM","prov = "+provenance);
            mViewPager.setCurrentItem(3);
        }
    }

    /**
     * Creates a fragment for each of the four positions when the pager asks for one. Each position
     * reads the activity's statsDetail field at that moment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle;
            switch (position) {
                case 0:
                    FragmentStatsFirstPage statsFirstPage = new FragmentStatsFirstPage();
                    bundle = new Bundle();
                    bundle.putSerializable("Object",statsDetail);
                    statsFirstPage.setArguments(bundle);
                    return statsFirstPage;

                case 1:
                    FragmentStatsSecondPageE statsSecondPage = new FragmentStatsSecondPageE();
                    bundle = new Bundle();
                    bundle.putSerializable("Object",statsDetail);
                    statsSecondPage.setArguments(bundle);
                    return statsSecondPage;

                case 2:
                    FragmentStatsThirdPageE fragmentStatsThirdPage = new FragmentStatsThirdPageE();
                    bundle = new Bundle();
                    bundle.putSerializable("Object",statsDetail);
                    Log.d("StatsDetailActivity","statsDetail : "+statsDetail.getAerialDistance());
                    fragmentStatsThirdPage.setArguments(bundle);
                    return fragmentStatsThirdPage;

                case 3:
                    // This page receives only the GPX URL, through its factory method, not the
                    // whole record.
                    return FragmentStatsFourthPage.newInstance(statsDetail.getUrlGpx());

                // Not reached while getCount returns 4.
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and the positions the indicator can show.
            return 4;
        }
    }
}
