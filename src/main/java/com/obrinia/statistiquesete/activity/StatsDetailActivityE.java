/*
 * Shows one statistics record in a two-page swipe view: the record arrives serialized in the
 * launching intent, page 0 gets the whole record and page 1 gets only its GPX URL.
 * attachBaseContext applies the saved language before any resource is read. onCreate then binds
 * the views and the toolbar, builds the pager and fills the date label. The "FROM" extra chooses
 * the opening page, and a page listener keeps the dot indicator in step with swipes.
 */
package com.obrinia.statistiquesete.activity;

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

import com.google.android.play.core.splitcompat.SplitCompat;
import com.rd.PageIndicatorView;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.statistiquesete.R;
import com.obrinia.statistiques.fragments.FragmentStatsFirstPage;
import com.obrinia.statistiques.fragments.FragmentStatsFourthPage;
import com.obrinia.statistiquesete.objects.StatsDetailE;

import java.util.Locale;

public class StatsDetailActivityE extends AppCompatActivity {

    /**
     * Created in getViewPager; the pager asks it for pages through getItem, which reads
     * statsDetail.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    PageIndicatorView pageIndicatorView;
    private TextView date;
    private StatsDetailE statsDetail;
    /**
     * Value of the "FROM" extra; "trajet" opens the pager on page 1, any other value leaves it on
     * page 0.
     */
    private String provenance;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in one whose locale is the language tag stored in preferences, so
        // strings loaded by this activity follow the in-app choice; SplitCompat.install then gives
        // the activity access to this split's code and resources.
        Configuration newconfig = new Configuration();
        String langue = newBase.getSharedPreferences(ConstantCore.PREF, MODE_PRIVATE).getString(ConstantCore.LANGUAGE, "");
        newconfig.setLocale(Locale.forLanguageTag(langue));

        Context context = newBase.createConfigurationContext(newconfig);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats_detail_ete);

        getUI();

        placeToolbar();

        // Read before getViewPager because that method uses it to pick the starting page.
        provenance = getIntent().getStringExtra("FROM");

        getViewPager();

        // getItem reads this field, so it must be set before the pager asks for its pages.
        statsDetail = (StatsDetailE) getIntent().getSerializableExtra("Object");

        date.setText(statsDetail.getDate());
    }

    private void getUI() {
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        mViewPager = findViewById(R.id.container);
        date = findViewById(R.id.date);
    }

    private void placeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleStats));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, returning to whichever one launched it; the
        // item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The listener is added before setCurrentItem, so a jump to page 1 also reaches
        // onPageSelected and moves the indicator.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                pageIndicatorView.setSelection(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (provenance.equals("trajet")) {
            mViewPager.setCurrentItem(1);
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each page gets only what it needs in its arguments: position 0 the whole record under
         * "Object", position 1 the GPX URL under "URL_GPX". getCount is 2, so the pager never asks
         * for a position that reaches the null branch.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Fragment frag = new FragmentStatsFirstPage();
                    Bundle args = new Bundle();
                    args.putSerializable("Object", statsDetail);
                    frag.setArguments(args);
                    return frag;
                case 1:
                    Fragment fragMap = new FragmentStatsFourthPage();
                    Bundle argsMap = new Bundle();
                    argsMap.putSerializable("URL_GPX", statsDetail.getUrlGpx());
                    fragMap.setArguments(argsMap);
                    return fragMap;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
