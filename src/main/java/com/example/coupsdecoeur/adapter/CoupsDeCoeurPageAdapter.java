/*
 * Feeds a two-page pager from one shared list. Page 0 is the list fragment and page 1 is the map
 * fragment, and each page title comes from a string resource. getCount keeps positions in the
 * range 0 to 1, so the null defaults are never reached through the pager.
 */
package com.example.coupsdecoeur.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.fragment.FragmentListeCoupsDeCoeur;
import com.example.coupsdecoeur.fragment.FragmentMapCoupsDeCoeur;
import com.example.coupsdecoeur.object.CoupDeCoeur;

import java.util.ArrayList;

public class CoupsDeCoeurPageAdapter extends FragmentStatePagerAdapter {
	private Context context;

	private ArrayList<CoupDeCoeur> listCoupsDeCoeur;

	public CoupsDeCoeurPageAdapter(FragmentManager fm, Context context, ArrayList<CoupDeCoeur> listCoupsDeCoeur)  {
		super(fm);
		this.context = context;
		this.listCoupsDeCoeur = listCoupsDeCoeur;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				// Every call builds a new fragment. The list travels in its arguments rather than
				// through this adapter's field.
				return FragmentListeCoupsDeCoeur.newInstance(listCoupsDeCoeur);
			case 1:
				return FragmentMapCoupsDeCoeur.newInstance(listCoupsDeCoeur);
			default:
				return null;
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				// Titles need the Context given to the constructor. A null context fails here.
				return context.getResources().getString(R.string.listeCC);
			case 1:
				return context.getResources().getString(R.string.carteCC);
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return 2;
	}

}
