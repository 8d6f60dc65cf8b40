/*
 * Shows the first tab. Entries are grouped by type into sections of a
 * SectionedRecyclerViewAdapter, with the types in the order they first appear. The data travels
 * through the arguments bundle: it is put there by newInstance, read back in onCreate and rendered
 * in onCreateView. Tapping a histogram selects tab 1 and asks the live TendanceTpsAttHistoFragment
 * instance to scroll to the same entry.
 */
package com.obrinia.tempsattentehisto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obrinia.tempsattentehisto.R;
import com.obrinia.tempsattentehisto.object.ListTempsAttenteSection;
import com.obrinia.tempsattentehisto.object.TempsAttente;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListeTpsAttHistoFragment extends Fragment {
    private static final String LIST_TPS_ATT = "LIST_TPS_ATT";
    private static final String DATE = "DATE";

    private ArrayList<TempsAttente> listTpsAtt;
    private int date;

    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionAdapterList;
    private List<String> listOfType = new ArrayList<>();

    public static ListeTpsAttHistoFragment newInstance(ArrayList<TempsAttente> listTpsAtt, int date) {
        ListeTpsAttHistoFragment fragment = new ListeTpsAttHistoFragment();
        Bundle args = new Bundle();
        // The list goes into the bundle as Serializable, so its elements must be serializable
        // whenever the bundle is saved.
        args.putSerializable(LIST_TPS_ATT, listTpsAtt);
        args.putInt(DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listTpsAtt = (ArrayList<TempsAttente>) getArguments().getSerializable(LIST_TPS_ATT);
            date = getArguments().getInt(DATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liste_tps_att_histo, container, false);
        getUI(view);

        sectionAdapterList = new SectionedRecyclerViewAdapter();
        // getType must run before createElement, because createElement iterates listOfType.
        getType();
        createElement();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sectionAdapterList);

        return view;
    }

    private void getUI(View v){
        recyclerView = v.findViewById(R.id.idRecyclerViewAttente);
    }

    /**
     * Collects the distinct types in first-seen order; for example, types A, B, A give [A, B].
     * listOfType lives in a field that survives across onCreateView calls, so the contains check
     * also stops a rebuilt view from repeating types.
     */
    private void getType(){
        for (int i = 0; i < listTpsAtt.size(); i++){
            String type = listTpsAtt.get(i).getType();
            if (!listOfType.contains(type)){
                listOfType.add(type);
            }
        }
    }



    /**
     * For each type, this collects the matching entries in list order and adds them as one
     * section. Section i holds listeElement.get(i).
     */
    private void createElement(){
        List<List<TempsAttente>> listeElement = new ArrayList<>();

        for (int i = 0; i < listOfType.size(); i++){
            List<TempsAttente> list = new ArrayList<>();
            for (int j = 0; j < listTpsAtt.size(); j++){
                if (listOfType.get(i).equals(listTpsAtt.get(j).getType())){
                    list.add(listTpsAtt.get(j));
                }
            }
            listeElement.add(list);

            String type = listOfType.get(i);

            ListTempsAttenteSection section = new ListTempsAttenteSection(type, listeElement.get(i));
            sectionAdapterList.addSection(section);

            section.setHistoScrollListener(new ListTempsAttenteSection.ItemViewHolder.OnHistoScrollClickListener() {
                @Override
                public void onHistoClick(View v, int pos) {
                    TabLayout tabLayout = getActivity().findViewById(R.id.tab_pager_tpsAttHisto);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    tab.select();

                    // type is the key under which the trend fragment registered the section, so
                    // getPositionInAdapter can resolve it.
                    TendanceTpsAttHistoFragment.getInstance().scrollToElement(type, pos);
                }
            });
        }
    }
}
