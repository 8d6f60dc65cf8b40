/*
 * Reads the slopes from its arguments each time its view is built and shows them through a
 * sectioned adapter. A first pass collects the distinct sectors in order of first appearance. A
 * second pass gathers, for each sector, its slopes in reply order.
 */
package com.obrinia.pistes.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.pistes.R;
import com.obrinia.pistes.objects.Piste;
import com.obrinia.pistes.objects.PisteSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the slopes grouped by sector, one PisteSection per sector in the order the sectors first
 * appear.
 */
public class FragmentPisteListe extends Fragment {

    /**
     * Replaced by the argument list on every onCreateView.
     */
    private ArrayList<Piste> listPistes = new ArrayList<>();

    public FragmentPisteListe() {
    }

    public static FragmentPisteListe newInstance(ArrayList<Piste> listPistes) {
        FragmentPisteListe fragment = new FragmentPisteListe();
        Bundle args = new Bundle();
        args.putSerializable("LIST_P", listPistes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_piste_liste, container, false);
        // The arguments are set by newInstance, which is how PistesPageAdapter creates this
        // fragment.
        listPistes = (ArrayList<Piste>) getArguments().getSerializable("LIST_P");
        RecyclerView recyclerView = v.findViewById(R.id.recyclerViewPistes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(buildSections());
        return v;
    }

    /**
     * For example, sectors A, B, A, "null" give three sections: A with slopes 1 and 3, B with
     * slope 2, and the "other sector" title with slope 4.
     */
    private SectionedRecyclerViewAdapter buildSections() {
        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
        List<String> secteurs = new ArrayList<>();
        for (Piste piste : listPistes) {
            // contains compares with equals, so every slope of the same sector name ends up in one
            // section.
            if (!secteurs.contains(piste.getSecteur())) {
                secteurs.add(piste.getSecteur());
            }
        }
        for (String secteur : secteurs) {
            List<Piste> pistesSecteur = new ArrayList<>();
            for (Piste piste : listPistes) {
                if (secteur.equals(piste.getSecteur())) {
                    pistesSecteur.add(piste);
                }
            }
            // A slope without a sector comes as the text "null".
            String titre = secteur.equals("null") ? getString(R.string.autreSecteurP) : secteur;
            // Each section receives only the slopes whose sector equals its name exactly.
            sectionAdapter.addSection(new PisteSection(titre, pistesSecteur));
        }
        return sectionAdapter;
    }
}
