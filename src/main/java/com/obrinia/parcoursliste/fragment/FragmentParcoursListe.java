package com.obrinia.parcoursliste.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.adapter.EtapesListAdapter;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.ParcoursViewHolder;

import java.util.ArrayList;

/**
 * Steps tab of a route: one row per step, in the order the server sends them. A step's locate
 * action shows the map tab with that step's bubble open.
 */
public class FragmentParcoursListe extends Fragment {

    private ArrayList<EtapeParcours> listEtapesParcours;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Holds the fragment created last, so the map can reach the steps; null before any onCreate.
     */
    private static FragmentParcoursListe instance;

    public FragmentParcoursListe() {
        // Required empty public constructor
    }

    public static FragmentParcoursListe getInstance() {
        return instance;
    }

    public static FragmentParcoursListe newInstance(ArrayList<EtapeParcours> liste) {
        FragmentParcoursListe fragment = new FragmentParcoursListe();
        Bundle args = new Bundle();
        args.putSerializable("ETAPES", liste);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        if (getArguments() != null) {
            listEtapesParcours = (ArrayList<EtapeParcours>) getArguments().getSerializable("ETAPES");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parcours_liste, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewEtapes);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        EtapesListAdapter adapter = new EtapesListAdapter(listEtapesParcours);
        adapter.setGeolocListener(new ParcoursViewHolder.OnGeolocClickListener() {
            @Override
            public void onGeolocClick(View view, int position) {
                // The map is tab 1; its bubbles are in the same order as these rows.
                TabLayout tabCategories = getActivity().findViewById(R.id.tab_pager_parcoursliste);
                tabCategories.getTabAt(1).select();
                FragmentParcoursCarte.getInstance().openEtapeGeoloc(position);
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Scrolls the list so that the step of this order is at its top.
     * @param ordre order of the step, as the map's markers show it
     */
    public void scrollToEtapePoi(int ordre) {
        for (int i = 0; i < listEtapesParcours.size(); i++) {
            if (listEtapesParcours.get(i).getOrdre() == ordre) {
                layoutManager.scrollToPositionWithOffset(i, 0);
            }
        }
    }
}
