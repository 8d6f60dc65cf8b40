/*
 * Builds the step list of a computed itinerary: total time and elevation gain and loss at the top,
 * then one InstructionItineraire row per step. newInstance stores the values in the argument
 * Bundle, onCreate reads them back and parses the step JSON into itineraireData, and onCreateView
 * fills the layout through setRouteAndTime. Each row's map icon selects the first tab of the
 * hosting ResultatItineraireActivity, and the button closes that activity.
 */
package com.obrinia.itineraire.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.obrinia.itineraire.R;
import com.obrinia.itineraire.activity.ResultatItineraireActivity;
import com.obrinia.itineraire.objects.InstructionItineraire;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of itinerary steps.
 */
public class FragmentListeItineraire extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_TIME = "time";
    private static final String ARG_DEVPOS = "denivele_positif";
    private static final String ARG_DEVNEG = "denivele_negatif";
    private static final String ARG_ITINERAIRE = "itineraire";

    /**
     * Package-private fields read from the arguments in onCreate; time is shown with " min" added
     * after it.
     */
    String time;
    String denivelePos;
    String deniveleNeg;
    String itineraireDataString;
    private int couleurEtape;

    /**
     * Parsed from itineraireDataString in onCreate; it stays null when that text is not a JSON
     * array.
     */
    private JSONArray itineraireData;

    private Button nouvelItineraire;

    public FragmentListeItineraire() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param time Durée du parcourt.
     * @param denivelePos Dénivelé positif du parcourt.
     * @param deniveleNeg Dénivelé negatif du parcourt.
     * @return A new instance of fragment Resultat Itineraire Fragment.
     */
    public static FragmentListeItineraire newInstance(String time, String denivelePos, String deniveleNeg, String itineraire) {
        FragmentListeItineraire fragment = new FragmentListeItineraire();
        Bundle args = new Bundle();
        args.putString(ARG_TIME, time);
        args.putString(ARG_DEVPOS, denivelePos);
        args.putString(ARG_DEVNEG, deniveleNeg);
        args.putString(ARG_ITINERAIRE, itineraire);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            time = getArguments().getString(ARG_TIME);
            denivelePos = getArguments().getString(ARG_DEVPOS);
            deniveleNeg = getArguments().getString(ARG_DEVNEG);
            itineraireDataString = getArguments().getString(ARG_ITINERAIRE);
            try {
                itineraireData = new JSONArray(itineraireDataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_liste_itineraire, container, false);

        getUI(v);

        // finish closes the whole hosting activity, not only this fragment.
        nouvelItineraire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        try {
            // A JSONException from any step, such as a missing name, type or difficulty key, stops
            // the loop at that step; rows already added stay on screen.
            setRouteAndTime(v);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Récuperation des objets de l'interface.
     * @param v View.
     */
    private void getUI(View v) {
        nouvelItineraire = v.findViewById(R.id.nouvelItineraire);
    }

    private void setRouteAndTime(View v) throws JSONException {
        TextView textTime = v.findViewById(R.id.time);
        textTime.setText(time + " min");
        TextView textDevPos = v.findViewById(R.id.denivelePos);
        textDevPos.setText(denivelePos);
        TextView textDevNeg = v.findViewById(R.id.deniveleNeg);
        textDevNeg.setText(deniveleNeg);

        LinearLayout itineraireLayout = v.findViewById(R.id.itineraire);

        LinearLayout instructionItineraire;
        // Each element must be an object with string keys name, type and difficulty; distance and
        // time are optional integers.
        for (int i = 0; i < itineraireData.length(); i++) {
            JSONObject itineraireEtape = itineraireData.getJSONObject(i);
            Log.d("ITINERAIRE", "" + itineraireEtape);
            String nom = itineraireEtape.getString("name");
            String type = itineraireEtape.getString("type");
            // The difficulty picks one of four row drawables, with advanced and expert sharing
            // one.
            switch (itineraireEtape.getString("difficulty")) {
                case "novice":
                    couleurEtape = R.drawable.ic_piste_verte;
                    break;
                case "easy":
                    couleurEtape = R.drawable.ic_piste_bleue;
                    break;
                case "intermediate":
                    couleurEtape = R.drawable.ic_piste_rouge;
                    break;
                case "advanced":
                case "expert":
                    couleurEtape = R.drawable.ic_piste_noire;
                    break;
                // org.json's getString returns the text "null" for a JSON null, which maps to no
                // colour (0), as does any difficulty not listed.
                case "null":
                default:
                    couleurEtape = 0;
            }
            Log.d("setRouteAndTime: ", nom);

            // getLogo replaces its first argument in every branch, so the icon depends only on
            // type.
            int resID = getLogo(R.drawable.ic_piste, type);

            // For example, distance 350 and time 4 give "350 m - 4 min", time 4 alone gives " - 4
            // min", and neither gives an empty string.
            String distance = "";
            if (!itineraireEtape.isNull("distance")) {
                distance = itineraireEtape.getInt("distance") + " m";
            }
            String duree = "";
            if (!itineraireEtape.isNull("time")) {
                duree += " - " + itineraireEtape.getInt("time") + " min";
            }
            // The last argument is true only for the last step.
            instructionItineraire = new InstructionItineraire(getContext(), nom.toUpperCase(), resID, R.drawable.ic_gps, couleurEtape, distance + duree, i == itineraireData.length() - 1);
            // Switch to the map tab when the map icon is clicked
            ImageView imgMap = instructionItineraire.findViewById(R.id.imgMap);
            imgMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Needs the host to be a ResultatItineraireActivity whose layout holds
                    // tab_pager_itineraire with at least one tab, since getTabAt returns null for
                    // a missing index.
                    TabLayout tab = ((ResultatItineraireActivity) getActivity()).findViewById(R.id.tab_pager_itineraire);
                    TabLayout.Tab tabLayoutMap = tab.getTabAt(0);
                    tabLayoutMap.select();
                }
            });
            itineraireLayout.addView(instructionItineraire);
        }

    }

    /**
     * Maps a step type to an icon drawable; any type not listed, including downhill and
     * connection, gets the skieur drawable.
     */
    private int getLogo(int logo, String type) {
        switch (type) {
            case "funicular":
                logo = R.drawable.ic_picto_funi;
                break;
            case "magic_carpet":
                logo = R.drawable.tapis_roulant;
                break;
            case "station":
            case "gondola":
                logo = R.drawable.cabine;
                break;
            case "chair_lift":
            case "mixed_lift":
                logo = R.drawable.telesiege_white;
                break;
            case "j-bar":
            case "rope_tow":
            case "t-bar":
            case "platter":
            case "drag_lift":
                logo = R.drawable.teleski_white;
                break;
            case "cable_car":
                logo = R.drawable.ic_picto_tph;
                break;
            case "downhill":
            case "connection":
            default:
                logo = R.drawable.skieur;
        }
        return logo;
    }
}
