/*
 * Supplies a view pager with the three tabs of the lift-status screen, building each tab's
 * fragment from data handed over once in the constructor. The synthesis tab gets the per-type
 * counts, the open and planned totals and the update time. The list and plan tabs share the same
 * lift list.
 */
package com.obrinia.remontees.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinia.remontees.R;
import com.obrinia.remontees.fragment.FragmentRemonteesCarte;
import com.obrinia.remontees.fragment.FragmentRemonteesDetail;
import com.obrinia.remontees.fragment.FragmentRemonteesSynthese;
import com.obrinia.remontees.objects.Remontees;
import com.obrinia.remontees.objects.TypesRemontees;

import java.util.ArrayList;

/**
 * Three fixed pages: 0 the synthesis, 1 the list by sector and 2 the plan. The pages still get
 * setUserVisibleHint, which the plan uses to close its popup when it is left.
 */
public class RemonteesPageAdapter extends FragmentPagerAdapter {

    private Context context;
    private ArrayList<TypesRemontees> listTypesRemontees;
    private String nbOuvertes, nbPrevues, dateMAJ;
    private ArrayList<Remontees> listRemontees;

    public RemonteesPageAdapter(FragmentManager fragmentManager, Context context, ArrayList<TypesRemontees> listTypesRemontees, String nbOuvertes, String nbPrevues, String dateMAJ, ArrayList<Remontees> listRemontees) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.listTypesRemontees = listTypesRemontees;
        this.nbOuvertes = nbOuvertes;
        this.nbPrevues = nbPrevues;
        this.dateMAJ = dateMAJ;
        this.listRemontees = listRemontees;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a position only when no fragment exists for it yet, so the
        // data here is read when a tab is first built, and showing new data needs a new adapter.
        switch (position) {
            case 0:
                return FragmentRemonteesSynthese.newInstance(listTypesRemontees, nbOuvertes, nbPrevues, dateMAJ);
            case 1:
                return FragmentRemonteesDetail.newInstance(listRemontees, dateMAJ);
            case 2:
                return FragmentRemonteesCarte.newInstance(listRemontees);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same positions as getItem, so tab labels match their pages.
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.ongletSyntheseRM);
            case 1:
                return context.getResources().getString(R.string.ongletListeRM);
            case 2:
                return context.getResources().getString(R.string.ongletCarteRM);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Positions 0 to 2 only, which are exactly the cases both switches handle.
        return 3;
    }
}
