/*
 * Shows the lifts grouped by sector in a RecyclerView, with a spinner to pick all sectors or just
 * one. The first data comes from the fragment arguments. A swipe refresh sends a request through
 * ObriniaClient, and OnSocketCompleted parses the JSON reply into listRemontees. Both paths then
 * run getSecteurs and buildArrayAdapter in that order. Choosing a spinner entry calls
 * ajouterRemontee, which rebuilds sectionAdapter from listRemontees and listSecteurs, and only
 * then is the adapter set on the RecyclerView. The positions of listSecteurs, adapterArray and the
 * lists built in ajouterRemontee must stay aligned.
 */
package com.obrinia.remontees.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.remontees.R;
import com.obrinia.remontees.objects.Remontees;
import com.obrinia.remontees.objects.RemonteesSection;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRemonteesDetail extends Fragment implements OnSocketCompleted, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private RecyclerView recyclerView;
    private TextView date, chargement;
    private Spinner spinner;
    /**
     * Each distinct sector name, in first-seen order. This order fixes the spinner positions and
     * the section order.
     */
    List<String> listSecteurs = new ArrayList<>();
    /**
     * Replaced with a new adapter on every spinner selection, so it must be set on the
     * RecyclerView again after each rebuild.
     */
    private SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
    /**
     * Spinner labels: entry 0 is the all-sectors label, and entry n is listSecteurs entry n - 1,
     * with the text "null" shown as "Autre".
     */
    private List<String> adapterArray = new ArrayList<>();
    private ArrayList<Remontees> listRemontees = new ArrayList<>();
    /**
     * Set only from the arguments, so a refresh shows the same date again.
     */
    private String dateMaj;
    private RelativeLayout relativeLayout1;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores the lift list under "RM" and the date under "DATE"; onCreateView reads these same
     * keys back.
     */
    public static FragmentRemonteesDetail newInstance(ArrayList<Remontees> listRM, String dateMAJ) {
        FragmentRemonteesDetail fragment = new FragmentRemonteesDetail();
        Bundle args = new Bundle();
        args.putSerializable("RM", listRM);
        args.putString("DATE", dateMAJ);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentRemonteesDetail() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_remontees_detail, container, false);
        // getUI must run before the arguments are read, because the date text and the spinner it
        // binds are used right after.
        getUI(rootView);
        if (getArguments() != null) {
            listRemontees = (ArrayList<Remontees>) getArguments().getSerializable("RM");
            // The date was stored with putString; reading it with getSerializable works because
            // String is Serializable.
            dateMaj = (String) getArguments().getSerializable("DATE");
            String last_update = getString(R.string.lastUpdate) + " " + dateMaj;
            date.setText(last_update);
            // getSecteurs must run before buildArrayAdapter, because the spinner entries are built
            // from listSecteurs. Spinner entry n maps to listSecteurs entry n - 1.
            listSecteurs.clear();
            getSecteurs();
            buildArrayAdapter();
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        Log.d("FragmentRemonteesDetail", "" + position);
                        // The selected position goes straight to ajouterRemontee, so it must
                        // follow the adapterArray layout where 0 means all sectors.
                        ajouterRemontee(position);
                        recyclerView.setAdapter(sectionAdapter);
                    } catch (JSONException e){e.printStackTrace();}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        return rootView;
    }

    /**
     * Builds a request from the site id and the season and sends it; the reply comes back through
     * OnSocketCompleted, because this fragment is passed as the callback.
     */
    private void getDetailRemontees() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageRemontee(ConstantCore.SITE_ID,ConstantCore.SAISON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("rm", "message : " + message);
        new ObriniaClient(FragmentRemonteesDetail.this, context).execute(message);
    }

    public void getUI(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        relativeLayout1 = v.findViewById(R.id.relativeLayout1);
        chargement = v.findViewById(R.id.chargement);
        chargement.setVisibility(View.GONE);
        date = v.findViewById(R.id.date);
        spinner = v.findViewById(R.id.spinner);

        // Tints the spinner background with policeColor; SRC_ATOP keeps the drawable's shape and
        // recolours only its drawn pixels.
        spinner.getBackground().setColorFilter(getResources().getColor(R.color.policeColor), PorterDuff.Mode.SRC_ATOP);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void OnSocketCompleted(String result) {
        if (result != null ) {
            try {
                JSONObject json = new JSONObject(result);
                Log.d("RMActivity", "response : " + json.toString());
                Boolean status = json.getBoolean("Status");
                Log.d("RMActivity", "status : " + status);
                // When Status is false, the current list and spinner stay as they were.
                if (status){
                    // Both lists are cleared first, so a refresh replaces the previous data
                    // instead of adding to it, since getSecteurs appends.
                    listRemontees.clear();
                    listSecteurs.clear();
                    // Shows the loading text and hides the content while the reply is parsed; this
                    // is undone once the spinner is rebuilt.
                    chargement.setVisibility(View.VISIBLE);
                    relativeLayout1.setVisibility(View.GONE);
                    JSONObject leJson = new JSONObject(result);
                    // Reading Aerials with getString and then parsing it works whether the server
                    // sends a JSON array or text that holds one.
                    JSONArray listOfJson = new JSONArray(leJson.getString("Aerials"));
                    for (int i = 0; i < listOfJson.length(); i++){
                        JSONObject obj = new JSONObject(listOfJson.get(i).toString());
                        String nom = obj.getString("Name");
                        String secteur = obj.getString("Secteur");
                        String type = obj.getString("Type");
                        String etat = obj.getString("Status");
                        JSONArray planXY = obj.optJSONArray("Plan_XY");
                        // A missing Plan_XY gives the position -100, -100; for example, [120, 45]
                        // gives x 120 and y 45.
                        int x = planXY != null ? planXY.getInt(0) : -100;
                        int y = planXY != null ? planXY.getInt(1) : -100;
                        String horaire = obj.getString("Horaire");
                        // The server sends the literal text "null" when there is no schedule, and
                        // "0 - 0" gives a start and end of "0". For example, "8:30 - 16:45" gives
                        // "8:30" and "16:45". A value with no '-', such as an empty text, means no
                        // schedule too.
                        if (horaire.equals("null") || !horaire.contains("-")) horaire = "0 - 0";
                        // Only the first two parts of the split are kept, so "8-12-14" gives "8"
                        // and "12".
                        String horaireDebut = horaire.split("-")[0].trim();
                        String horaireFin = horaire.split("-")[1].trim();
                        listRemontees.add(new Remontees(nom, etat, type, secteur, x, y, horaireDebut, horaireFin));
                    }
                    String lastUpdate = getString(R.string.lastUpdate) + " " + dateMaj;
                    date.setText(lastUpdate);
                    // Runs in the same order as in onCreateView, so the spinner labels match the
                    // new sectors.
                    getSecteurs();
                    buildArrayAdapter();
                    chargement.setVisibility(View.GONE);
                    relativeLayout1.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // Any missing key or non-JSON text in the reply or in an item ends here with a
                // short error toast.
                Toast.makeText(context, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    // Position 0 of the spinner shows every sector; any other position shows only the matching sector.
    private void ajouterRemontee(int i) throws JSONException {
        sectionAdapter = new SectionedRecyclerViewAdapter();
        List<List<Remontees>> listOfCategory = new ArrayList<>();
        // listOfCategory is filled for every sector even when only one is shown, so that index j
        // always matches listSecteurs entry j.
        for (int j = 0; j < listSecteurs.size(); j++) {
            List<Remontees> myList = new ArrayList<>();
            for (int k = 0; k < listRemontees.size(); k++) {
                if (listSecteurs.get(j).equals(listRemontees.get(k).getSecteur())) {
                    myList.add(listRemontees.get(k));
                }
            }
            listOfCategory.add(myList);
            // At position 0, one section is added per sector in listSecteurs order, and a sector
            // named "null" gets the title "Autre".
            if (i == 0) {
                if (listSecteurs.get(j).equals("null")) {
                    sectionAdapter.addSection(new RemonteesSection("Autre", listOfCategory.get(j)));
                } else {
                    sectionAdapter.addSection(new RemonteesSection(listSecteurs.get(j), listOfCategory.get(j)));
                }
            }
        }
        // Worked case: with listSecteurs [A, B], the spinner shows [all, A, B], so position 2
        // takes the title adapterArray[2] = "B" and the lifts of listOfCategory[1].
        if (i != 0) {
            if (adapterArray.get(i).equals("null")) {
                sectionAdapter.addSection(new RemonteesSection("Autre", listOfCategory.get(i - 1)));
            } else {
                sectionAdapter.addSection(new RemonteesSection(adapterArray.get(i), listOfCategory.get(i - 1)));
            }
        }
    }

    // Collects each sector of the lifts once, in the order of the lifts.
    private void getSecteurs() {
        for (int i = 0; i < listRemontees.size(); i++) {
            // A sector given as the text "null" is kept like any other; the spinner and the
            // sections show it as "Autre".
            if (!listSecteurs.contains(listRemontees.get(i).getSecteur())) {
                listSecteurs.add(listRemontees.get(i).getSecteur());
            }
        }
        Log.d("FragmentRemonteesDetail", listSecteurs.toString());
    }

    private void buildArrayAdapter(){
        // Cleared so that a rebuild after a refresh replaces the labels instead of adding to them.
        adapterArray.clear();
        try {
            adapterArray.add(getString(R.string.allSectors));
            for (int i = 0; i < listSecteurs.size(); i++){
                if (listSecteurs.get(i).equals("null")){
                    adapterArray.add("Autre");
                } else {
                    adapterArray.add(listSecteurs.get(i));
                }
            }
            // R.layout.spinner draws the closed spinner, and the support dropdown layout draws
            // each entry of the open list.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner, adapterArray);
            dataAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        } catch (Exception e){e.printStackTrace();}
    }


    @Override
    public void onRefresh() {
        // The refresh indicator is stopped as soon as the request is sent, not when the reply
        // arrives; OnSocketCompleted shows chargement while it rebuilds the list.
        getDetailRemontees();
        swipeRefreshLayout.setRefreshing(false);
    }
}
