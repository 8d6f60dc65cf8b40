/*
 * A pager adapter with two fixed pages. Page 0 is ListeTpsAttHistoFragment and page 1 is
 * TendanceTpsAttHistoFragment; both receive the same list and date, and only the trend page also
 * receives hOuverture. getPageTitle returns the titles from string resources in the same order.
 */
package com.obrinia.tempsattentehisto.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrinia.tempsattentehisto.R;
import com.obrinia.tempsattentehisto.fragment.ListeTpsAttHistoFragment;
import com.obrinia.tempsattentehisto.fragment.TendanceTpsAttHistoFragment;
import com.obrinia.tempsattentehisto.object.TempsAttente;

import java.util.ArrayList;

public class TpsAttHistoPageAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private ArrayList<TempsAttente> listTpsAttHisto;

    private int date;
    private int hOuverture;


    public TpsAttHistoPageAdapter(FragmentManager fragmentManager, Context context, ArrayList<TempsAttente> listTpsAttHisto, int date, int hOuverture) {
        super(fragmentManager);
        this.context = context;
        // This keeps a reference to the caller's list, while date and hOuverture are copied, so
        // later changes to them in the activity do not reach the pages.
        this.listTpsAttHisto = listTpsAttHisto;
        this.date = date;
        this.hOuverture = hOuverture;
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ListeTpsAttHistoFragment.newInstance(listTpsAttHisto, date);
            case 1:
                return TendanceTpsAttHistoFragment.newInstance(listTpsAttHisto, date, hOuverture);

        }
        // The pager only asks for positions below getCount, so this null is reached only for other
        // positions.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.listeTpsAttHisto);
            case 1:
                return context.getResources().getString(R.string.tendanceTpsAttHisto);
        }
        return null;
    }


    @Override
    public int getCount() {
        // This count must match the cases in getItem and getPageTitle.
        return 2;
    }


}
