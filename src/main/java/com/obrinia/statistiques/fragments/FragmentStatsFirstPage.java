/*
 * Fills the first statistics page from the record passed as its "Object" argument. onCreateView
 * inflates the layout, binds the views in getUI, then reads the record and writes into those
 * views: maximum speed, distance, duration, the share of the day spent in the domain, and
 * elevation gain and loss. Some numbers are formatted with DecimalFormat, and units are appended
 * to several values. getDrawableWithString turns the difficulty strings of the favourite runs into
 * coloured run icons.
 */
package com.obrinia.statistiques.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obrinia.statistiques.R;
import com.obrinia.statistiquesete.objects.StatsDetailE;

import java.text.DecimalFormat;

public class FragmentStatsFirstPage extends Fragment {

    private TextView vitesseMax;
    private TextView pisteVitesseMax;
    private TextView heureVitesseMax;

    private TextView distanceParcourue;
    private TextView pisteDistanceParcourue;
    private ImageView niveauPisteDistanceParcourue;
    private TextView cumulDistanceParcourue;

    private TextView dureePiste;
    private TextView pisteDuree;
    private ImageView niveauPisteDuree;
    private TextView cumulDureePiste;

    private TextView pourcentDomaineJour;
    private TextView txtPourcentDomain;

    private TextView denivelePlus;
    private TextView deniveleMoins;

    private StatsDetailE statsDetail;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
     */
    public FragmentStatsFirstPage() {
    }

    public static FragmentStatsFirstPage newInstance(String param1, String param2) {
        FragmentStatsFirstPage fragment = new FragmentStatsFirstPage();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_stats_first_page, container, false);

        getUI(v);

        // The arguments must hold the record under "Object", as the pager adapter sets it, or this
        // line fails. getUI must run first, because every line below writes into the bound views.
        statsDetail = (StatsDetailE) getArguments().getSerializable("Object");

        // The speed arrives as a string and is parsed as a double, so a non-numeric value throws
        // NumberFormatException. The "##" pattern rounds to a whole number, for example "57.6"
        // gives "58 KM/H".
        double vit = Double.valueOf(statsDetail.getVitesseMax());
        String vitesse = new DecimalFormat("##").format(vit) + " KM/H";
        vitesseMax.setText(vitesse);

        pisteVitesseMax.setText(statsDetail.getVitesseMaxPiste());

        heureVitesseMax.setText(statsDetail.getVitesseMaxTimestamp());

        double distance = Double.valueOf(statsDetail.getDistanceTotale());
        // "#.##" keeps at most two decimals and drops trailing zeros, so "3.0" gives "3 KM" and
        // "12.5" gives "12.5 KM". The pattern uses the default locale's separator, so a French
        // locale gives "12,5 KM".
        String distanceUse = new DecimalFormat("#.##").format(distance) + " KM";

        distanceParcourue.setText(distanceUse);

        // Sets the icon for the run with the most distance. An unknown difficulty leaves whatever
        // image the layout shows.
        getDrawableWithString(statsDetail.getDistancePisteFavDifficulty(), niveauPisteDistanceParcourue);

        pisteDistanceParcourue.setText(statsDetail.getDistancePisteFavName());

        cumulDistanceParcourue.setText(statsDetail.getDistancePisteFavKm() + " Km");

        // The duration values are shown exactly as stored, with no formatting.
        dureePiste.setText(statsDetail.getDureeTotale());

        getDrawableWithString(statsDetail.getDureePisteFavDifficulty(), niveauPisteDuree);

        pisteDuree.setText(statsDetail.getDureePisteFavName());

        cumulDureePiste.setText(statsDetail.getDureePisteFavTps());

        pourcentDomaineJour.setText(statsDetail.getDomainePourcent() + "%");

        // Builds a sentence by putting the percentage between two string resources, for example
        // "<first part> 40% <second part>".
        txtPourcentDomain.setText(getString(R.string.txtPourcentDomaineUn) + " " + statsDetail.getDomainePourcent() + "% " + getString(R.string.txtPourcentDomaineDeux));

        denivelePlus.setText(statsDetail.getDenivelePos() + "m");

        deniveleMoins.setText(statsDetail.getDeniveleNeg() + "m");

        return v;
    }

    private void getUI(View v) {
        //Vitesse
        vitesseMax = v.findViewById(R.id.vitesseMax);
        pisteVitesseMax = v.findViewById(R.id.pisteVitesseMax);
        heureVitesseMax = v.findViewById(R.id.heureVitesseMax);

        //Distance et niveau des pistes associées
        distanceParcourue = v.findViewById(R.id.distanceParcourue);
        pisteDistanceParcourue = v.findViewById(R.id.pisteDistanceParcourue);
        niveauPisteDistanceParcourue = v.findViewById(R.id.niveauPisteDistance);
        cumulDistanceParcourue = v.findViewById(R.id.cumulDistance);

        //Temps & niveau pistes
        dureePiste = v.findViewById(R.id.dureeTotale);
        pisteDuree = v.findViewById(R.id.pisteDureeTotale);
        niveauPisteDuree = v.findViewById(R.id.niveauPisteDuree);
        cumulDureePiste = v.findViewById(R.id.cumulDuree);

        //Pourcentage du temps dans le domaine
        pourcentDomaineJour = v.findViewById(R.id.pourcentDomaineJour);
        txtPourcentDomain = v.findViewById(R.id.txtPourcentDomain);

        //Dénivelés
        denivelePlus = v.findViewById(R.id.denivelePlus);
        deniveleMoins = v.findViewById(R.id.deniveleMoins);
    }


    /**
     * Maps a difficulty string to a run icon: "easy" gives blue, "intermediate" red, "advanced"
     * black and "novice" green. Matching is exact and case-sensitive. Any other value skips every
     * case and leaves the ImageView unchanged.
     */
    private void getDrawableWithString(String niveau, ImageView imageView){
        Log.d("JEPASSE", niveau);
        Drawable drawable;
        switch (niveau){
            case "easy":
                drawable = getResources().getDrawable(R.drawable.ic_piste_bleue);
                imageView.setImageDrawable(drawable);
                break;
            case "intermediate":
                drawable = getResources().getDrawable(R.drawable.ic_piste_rouge);
                imageView.setImageDrawable(drawable);
                break;
            case "advanced":
                drawable = getResources().getDrawable(R.drawable.ic_piste_noire);
                imageView.setImageDrawable(drawable);
                break;
            case "novice":
                drawable = getResources().getDrawable(R.drawable.ic_piste_verte);
                imageView.setImageDrawable(drawable);
                break;
        }
    }
}
