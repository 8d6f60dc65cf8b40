/*
 * Feeds a view pager the three day pages of the weather list and their tab titles. The titles are
 * read from resources through the context given at construction. As a state pager adapter it may
 * drop pages that are off screen and build them again through getItem.
 */
package com.obrinia.meteoliste.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrinia.meteoliste.R;
import com.obrinia.meteoliste.fragment.FragMeteoListeAjd;
import com.obrinia.meteoliste.fragment.FragMeteoListeApDem;
import com.obrinia.meteoliste.fragment.FragMeteoListeDem;

/**
 * Three fixed pages: 0 is today, 1 tomorrow and 2 the day after. The context gives the tab titles
 * in the screen's language.
 */
public class MeteoPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept only to resolve the tab titles from resources.
     */
    private Context context;

    public MeteoPageAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Each call builds a new fragment through that day's own factory, with no
                // arguments.
                return FragMeteoListeAjd.newInstance();
            case 1:
                return FragMeteoListeDem.newInstance();
            case 2:
                return FragMeteoListeApDem.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.aujourdhui);
            case 1:
                return context.getResources().getString(R.string.demain);
            case 2:
                return context.getResources().getString(R.string.apresDemain);
        }
        return null;
    }

    @Override
    public int getCount() {
        // This holds the pager to the three positions that getItem and getPageTitle handle.
        return 3;
    }
}
