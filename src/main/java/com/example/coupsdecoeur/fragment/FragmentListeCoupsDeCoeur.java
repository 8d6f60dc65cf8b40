/*
 * Shows the list in a two-column staggered grid and opens DetailCoupDeCoeurActivity for the tapped
 * item. newInstance puts the list into the argument Bundle, onCreate reads it back, and
 * onCreateView inflates the layout, finds the RecyclerView and builds the grid. The list must
 * already be set by onCreate when the grid is built.
 */
package com.example.coupsdecoeur.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.activity.DetailCoupDeCoeurActivity;
import com.example.coupsdecoeur.adapter.AdapterCoupsDeCoeur;
import com.example.coupsdecoeur.object.CoupDeCoeur;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentListeCoupsDeCoeur extends Fragment {

    private static final String LISTE_CC = "LISTE_CC";

    private ArrayList<CoupDeCoeur> listCoupsDeCoeur;
    private AdapterCoupsDeCoeur adapterCoupsDeCoeur;

    RecyclerView recyclerView;

    public static FragmentListeCoupsDeCoeur newInstance(ArrayList<CoupDeCoeur> listCoupsDeCoeur){

        FragmentListeCoupsDeCoeur fragment = new FragmentListeCoupsDeCoeur();

        Bundle args = new Bundle();
        // Storing the list as a Serializable argument lets it survive the fragment being recreated
        // by the system.
        args.putSerializable(LISTE_CC, listCoupsDeCoeur);

        fragment.setArguments(args);
        return fragment;
    }

    public FragmentListeCoupsDeCoeur() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, the list stays null and the shuffle in setStaggeredGrid throws.
            // The fragment must therefore be created through newInstance.
            this.listCoupsDeCoeur = (ArrayList<CoupDeCoeur>) getArguments().getSerializable(LISTE_CC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_liste_coups_de_coeur, container, false);

        getUI(view);

        // This must come after getUI, because setStaggeredGrid uses recyclerView.
        setStaggeredGrid();

        return view;
    }

    private void getUI(View view) {
        recyclerView = view.findViewById(R.id.recyclerViewCoupsDeCoeur);
    }

    private void setStaggeredGrid() {
        // Two columns with vertical scrolling. Row heights vary with the portrait or landscape
        // picture the adapter picks.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Shuffle la liste pour que les éléments soient affichés aléatoirement
        Collections.shuffle(listCoupsDeCoeur);

        // The adapter receives the shuffled list itself. Adapter positions and
        // listCoupsDeCoeur.get(position) in the click handler therefore refer to the same order.
        // The order changes each time the view is created.
        adapterCoupsDeCoeur = new AdapterCoupsDeCoeur(getContext(), listCoupsDeCoeur);

        adapterCoupsDeCoeur.setItemClick(new AdapterCoupsDeCoeur.CoupsDeCoeurViewHolder.OnClickOnItem() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), DetailCoupDeCoeurActivity.class);
                // The tapped item is sent under the key COUP_DE_COEUR, which the receiving
                // activity must read with that same key.
                intent.putExtra("COUP_DE_COEUR", listCoupsDeCoeur.get(position));
                startActivity(intent);
            }
        });

        recyclerView.setAdapter(adapterCoupsDeCoeur);
    }


}
