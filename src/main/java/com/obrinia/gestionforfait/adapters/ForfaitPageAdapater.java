/*
 * Feeds a ViewPager with two PassListFragment pages built from the two lists and the one
 * active-pass flag given to the constructor. getCount, getItem and getPageTitle all rely on the
 * same two positions, so a third page needs a case in each of them.
 */
package com.obrinia.gestionforfait.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.fragments.PassListFragment;
import com.obrinia.gestionforfait.objects.Pass;

import java.util.ArrayList;

/**
 * Two fixed pages: 0 the current passes, 1 the archived ones. A state adapter, so a new adapter
 * built for each pass list replaces the pages instead of reattaching the old ones.
 */
public class ForfaitPageAdapater extends FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<Pass> passList;
    private ArrayList<Pass> passListArchived;
    /**
     * Passed unchanged to both pages, so the archived tab gets the same flag as the current one.
     */
    private Boolean onePassAlreadyActiveForMe;

    public ForfaitPageAdapater(FragmentManager fragmentManager, Context context, ArrayList<Pass> passList, ArrayList<Pass> passListArchived, Boolean onePassAlreadyActiveForMe) {
        super(fragmentManager);
        this.context = context;
        this.passList = passList;
        this.passListArchived = passListArchived;
        this.onePassAlreadyActiveForMe = onePassAlreadyActiveForMe;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PassListFragment.newInstance(passList, onePassAlreadyActiveForMe);
            case 1:
                return PassListFragment.newInstance(passListArchived, onePassAlreadyActiveForMe);
        }
        // Only reached for a position other than 0 or 1, which a count of 2 keeps the pager from
        // asking for.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Titles are read from the constructor's context on each call, so they follow that
                // context's locale.
                return context.getResources().getString(R.string.passesCurrent);
            case 1:
                return context.getResources().getString(R.string.passesArchived);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
