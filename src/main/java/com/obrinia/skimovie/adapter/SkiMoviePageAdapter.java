/*
 * Supplies the activity's ViewPager with two fixed pages. Page 0 is a description fragment built
 * from the partner id and user id, and page 1 is a map fragment built from the camera list.
 * Because getCount returns 2, the pager asks getItem and getPageTitle only for positions 0 and 1.
 * Tab labels come from the stored context's string resources, so they follow that context's
 * locale.
 */
package com.obrinia.skimovie.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinia.skimovie.R;
import com.obrinia.skimovie.fragment.FragmentSkiMovieCarte;
import com.obrinia.skimovie.fragment.FragmentSkiMovieDescr;
import com.obrinia.skimovie.object.CameraSkiMovie;

import java.util.ArrayList;

public class SkiMoviePageAdapter extends FragmentPagerAdapter {

    private String partnerId;
    private String uid;
    private ArrayList<CameraSkiMovie> listeCameras;
    Context context;

    public SkiMoviePageAdapter(FragmentManager fm, Context context, ArrayList<CameraSkiMovie> list, String partnerId, String uid) {
        super(fm);
        this.context = context;
        // The camera list is kept by reference, so the map page sees the list as it stands when
        // its fragment is created.
        listeCameras = list;
        this.partnerId = partnerId;
        this.uid = uid;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return 2;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Description page
                // Either id may be null if the launching intent did not carry it.
                return FragmentSkiMovieDescr.newInstance(partnerId, uid);
            case 1: // Map page with the cameras
                return FragmentSkiMovieCarte.newInstance(listeCameras);
            default:
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position) {
            case 0:
                // Titles are looked up on each call, using the context passed to the constructor.
                return context.getResources().getString(R.string.descr);
            case 1:
                return context.getResources().getString(R.string.carteSM);
            default:
                return null;
        }
    }
}
