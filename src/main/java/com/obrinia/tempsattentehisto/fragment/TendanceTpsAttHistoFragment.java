/*
 * Shows the second tab. The entries are grouped by type exactly as in the list tab, but each
 * section is a HistoTempsAttenteSection built with date and hOuverture. Each section is registered
 * under its type string, which lets scrollToElement turn a (type, index) pair into a row position.
 * The static instance, set in onCreate, is how the list tab reaches this fragment to scroll it.
 */
package com.obrinia.tempsattentehisto.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.tempsattentehisto.R;
import com.obrinia.tempsattentehisto.object.HistoTempsAttenteSection;
import com.obrinia.tempsattentehisto.object.TempsAttente;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TendanceTpsAttHistoFragment extends Fragment {

    private static final String LIST_TPS_ATT = "LIST_TPS_ATT";
    private static final String DATE = "DATE";
    private static final String OUVERTURE = "OUVERTURE";

    private ArrayList<TempsAttente> listTpsAtt;
    private int date;
    private int hOuverture;

    /**
     * Assigned in onCreate and cleared when that instance is destroyed, so it refers to the most
     * recently created instance while it lives.
     */
    private static TendanceTpsAttHistoFragment instance;

    private RecyclerView recyclerView;
    /**
     * onCreateView replaces this with a new adapter, so each created view gets its own adapter,
     * and scrollToElement works on the most recent one.
     */
    private SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
    private List<String> listOfType = new ArrayList<>();

    public TendanceTpsAttHistoFragment() {
    }


    public static TendanceTpsAttHistoFragment newInstance(ArrayList<TempsAttente> listTpsAtt, int date, int hOuverture) {
        TendanceTpsAttHistoFragment fragment = new TendanceTpsAttHistoFragment();
        Bundle args = new Bundle();
        args.putSerializable(LIST_TPS_ATT, listTpsAtt);
        args.putInt(DATE, date);
        args.putInt(OUVERTURE, hOuverture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listTpsAtt = (ArrayList<TempsAttente>) getArguments().getSerializable(LIST_TPS_ATT);
            date = getArguments().getInt(DATE);
            hOuverture = getArguments().getInt(OUVERTURE);
        }
        instance = this;
    }

    public static TendanceTpsAttHistoFragment getInstance(){
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only if it still points to this object, so destroying an older
        // instance does not drop a newer one.
        if (instance == this) {
            instance = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tendance_tps_att_histo, container, false);
        getUI(v);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        getType();
        createElement();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(sectionAdapter);

        return v;
    }



    private void getUI(View v){
        recyclerView = v.findViewById(R.id.recyclerViewHisto);
    }



    /**
     * Uses the same first-seen order and duplicate check as the list tab, which keeps the section
     * order identical between the two tabs.
     */
    private void getType(){
        for (int i = 0; i < listTpsAtt.size(); i++){
            String type = listTpsAtt.get(i).getType();
            if (!listOfType.contains(type)){
                listOfType.add(type);
            }
        }
    }



    private void createElement(){
        List<ArrayList<TempsAttente>> listeElement = new ArrayList<>();

        for (int i = 0; i < listOfType.size(); i++){
            ArrayList<TempsAttente> list = new ArrayList<>();
            for (int j = 0; j < listTpsAtt.size(); j++){
                if (listOfType.get(i).equals(listTpsAtt.get(j).getType())){
                    list.add(listTpsAtt.get(j));
                }
            }
            listeElement.add(list);

            // get(0) always finds an element, because each type in listOfType was taken from at
            // least one entry of listTpsAtt.
            Log.d("ADAPTER", "listOfType.get(i) = "+listOfType.get(i)+", listeElement.get(i) = "+listeElement.get(i).get(0).getNomRemontee());

            // Each type appears only once in listOfType, so every section key is unique and can be
            // found again by scrollToElement.
            sectionAdapter.addSection(listOfType.get(i), new HistoTempsAttenteSection(listOfType.get(i), listeElement.get(i), date, hOuverture));
        }
    }



    /**
     * getPositionInAdapter converts the section key and the item index into a flat row index that
     * counts header rows. For example, if each section has one header and no footer and the first
     * section holds 3 items, element 0 of the second section is row 4.
     */
    public void scrollToElement(String type, int elem){
        int position = sectionAdapter.getPositionInAdapter(type, elem);
        // recyclerView is only set in onCreateView, so this call requires the view to exist. An
        // offset of 0 places the target row at the top of the list.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        manager.scrollToPositionWithOffset(position, 0);
    }
}
