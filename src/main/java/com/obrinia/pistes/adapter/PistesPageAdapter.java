/*
 * Supplies the two pages of the slopes screen, both built from the same list of slopes, with tab
 * titles read from resources through the given context. getCount fixes the page count at two, so
 * positions 0 and 1 are the only ones requested.
 */
package com.obrinia.pistes.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinia.pistes.R;
import com.obrinia.pistes.fragment.FragmentPisteCarte;
import com.obrinia.pistes.fragment.FragmentPisteListe;
import com.obrinia.pistes.objects.Piste;

import java.util.ArrayList;

/**
 * Two fixed pages: 0 the list by sector and 1 the plan, both from the same list of slopes.
 */
public class PistesPageAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<Piste> listPistes;

    public PistesPageAdapter(FragmentManager fragmentManager, Context context, ArrayList<Piste> listPistes) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the behaviour where off-screen pages are told of
        // visibility through setUserVisibleHint.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.listPistes = listPistes;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when the page's fragment is not already
                // in the manager; each new fragment carries the list in its arguments.
                return FragmentPisteListe.newInstance(listPistes);
            case 1:
                return FragmentPisteCarte.newInstance(listPistes);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.ongletListeP);
            case 1:
                return context.getResources().getString(R.string.ongletCarteP);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases handled in getItem and getPageTitle.
        return 2;
    }
}
