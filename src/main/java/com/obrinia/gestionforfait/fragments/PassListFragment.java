/*
 * Keeps its pass list and active-pass flag in the fragment arguments rather than in constructor
 * fields, so that when the system or the state pager rebuilds the fragment, onCreate can read them
 * back. onCreateView then turns them into the rows of the list.
 */
package com.obrinia.gestionforfait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrinia.gestionforfait.R;
import com.obrinia.gestionforfait.activity.ChoixForfaitListActivity;
import com.obrinia.gestionforfait.adapters.PassListAdapter;
import com.obrinia.gestionforfait.objects.Pass;

import java.util.ArrayList;

/**
 * One tab of the pass list (current or archived passes). The rows are built by PassListAdapter
 * with the pass-list activity as their context, and pulling the list down calls the activity's
 * onRefresh.
 */
public class PassListFragment extends Fragment {
    private static final String PASS_LIST = "PASS_LIST";
    private static final String ACTIVE_PASS = "ACTIVE_PASS";

    private ArrayList<Pass> passList;
    private Boolean onePassAlreadyActiveForMe;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * putBoolean unboxes onePassAlreadyActiveForMe, so a null flag throws here. The list is stored
     * as a Serializable, which needs Pass and everything it holds to stay Serializable.
     */
    public static PassListFragment newInstance(ArrayList<Pass> passList, Boolean onePassAlreadyActiveForMe) {
        PassListFragment fragment = new PassListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PASS_LIST, passList);
        args.putBoolean(ACTIVE_PASS, onePassAlreadyActiveForMe);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            passList = (ArrayList<Pass>) getArguments().getSerializable(PASS_LIST);
            // A missing flag reads as false.
            onePassAlreadyActiveForMe = getArguments().getBoolean(ACTIVE_PASS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_list, container, false);
        listView = view.findViewById(R.id.passListView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshPasses);

        // The host must be ChoixForfaitListActivity or this cast throws. The same activity also
        // serves as the pull-to-refresh listener below.
        ChoixForfaitListActivity passActivity = (ChoixForfaitListActivity) getActivity();
        // Each new view gets a fresh adapter built from the stored list and the activity's intent.
        listView.setAdapter(new PassListAdapter(passActivity, passList, passActivity.getIntent(), onePassAlreadyActiveForMe));
        swipeRefreshLayout.setOnRefreshListener(passActivity);
        return view;
    }
}
