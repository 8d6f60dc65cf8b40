/*
 * Shows a breakdown of four levels (novice, easy, intermediate, advanced) from a StatsDetailE
 * passed in the fragment arguments. onCreateView first binds every view through getUI, then writes
 * each level's percentage, distance and duration into its row, styles the pie chart and fills it
 * through addDataSet. Selecting a slice highlights the matching row: both reset helpers restore
 * every row to its default colours, then the chosen row gets the selected background and text
 * colour. Slice indices 0 to 3 map to advanced, easy, intermediate and novice, and addDataSet and
 * the selection switch rely on that same order.
 */
package com.obrinia.statistiquesete.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obrinia.statistiquesete.R;
import com.obrinia.statistiquesete.objects.StatsDetailE;

import java.util.ArrayList;

public class FragmentStatsSecondPageE extends Fragment {

    /**
     * Each level has a row container and four text views (title, percentage, distance, duration);
     * the selection code recolours them as one group per level.
     */
    private LinearLayout linearLayoutNovice, linearLayoutFacile, linearLayoutIntermediaire, linearLayoutDifficile;
    private TextView pourcentageNovice, pourcentageFacile, pourcentageIntermediaire, pourcentageDifficile;
    private TextView distanceNovice, distanceFacile, distanceIntermediaire, distanceDifficile;
    private TextView tempsNovice, tempsFacile, tempsIntermediaire, tempsDifficile;
    private TextView titleNovice, titleFacile, titleIntermediaire, titleDifficile;
    private PieChart pieChart;
    /**
     * Read from the arguments in onCreateView, then also read by addDataSet, so it must be set
     * before the chart is filled.
     */
    private StatsDetailE statsDetail;
    public FragmentStatsSecondPageE() {

    }


    /**
     * Neither parameter is used and no arguments bundle is attached, so the caller must call
     * setArguments with a StatsDetailE under the key "Object" before the view is created.
     */
    public static FragmentStatsSecondPageE newInstance(String param1, String param2) {
        FragmentStatsSecondPageE fragment = new FragmentStatsSecondPageE();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flags the fragment as adding options menu items; this only sets a flag, so placing it
        // before super.onCreate does not matter.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stats_second_page_ete, container, false);

        // Must come before any setText or chart call, because every view field stays null until
        // getUI assigns it.
        getUI(v);

        // Throws a NullPointerException if no arguments were set, and a ClassCastException if the
        // "Object" entry is not a StatsDetailE.
        statsDetail = (StatsDetailE) getArguments().getSerializable("Object");

        // The getters' results are joined to fixed unit suffixes, so a percentage of 25 shows as
        // "25%", a distance as "<value> km" and a duration as "<value> min".
        pourcentageNovice.setText(statsDetail.getNovicePourcentage()+"%");
        distanceNovice.setText(statsDetail.getNoviceDistance()+" km");
        tempsNovice.setText(statsDetail.getNoviceDuree()+" min");

        pourcentageFacile.setText(statsDetail.getEasyPourcentage()+"%");
        distanceFacile.setText(statsDetail.getEasyDistance()+" km");
        tempsFacile.setText(statsDetail.getEasyDuree()+" min");

        pourcentageIntermediaire.setText(statsDetail.getIntermediatePourcentage()+"%");
        distanceIntermediaire.setText(statsDetail.getIntermediateDistance()+" km");
        tempsIntermediaire.setText(statsDetail.getIntermediateDuree()+" min");

        pourcentageDifficile.setText(statsDetail.getAdvancedPourcentage()+"%");
        distanceDifficile.setText(statsDetail.getAdvancedDistance()+" km");
        tempsDifficile.setText(statsDetail.getAdvancedDuree()+" min");

        pieChart.setRotationEnabled(false);
        // With percent values on, each slice value becomes its share of the total, so the raw
        // inputs need not add up to 100. For example, inputs 30, 30, 0, 0 are drawn and labelled
        // as 50%, 50%, 0%, 0%.
        pieChart.setUsePercentValues(true);

        // A radius of zero removes the translucent ring drawn around the centre hole.
        pieChart.setTransparentCircleRadius(0f);
        pieChart.getLegend().setEnabled(false);
        pieChart.getDescription().setEnabled(false);


        
        // A transparent hole lets the layout background show through the middle of the pie.
        pieChart.setHoleColor(Color.TRANSPARENT);

        // Animates both axes over 2000 ms each.
        pieChart.animateXY(2000,2000);

        // Requires statsDetail to be set already, since addDataSet parses its percentages.
        addDataSet();

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // For a pie chart the highlight's x is the index of the entry in the data set, so
                // 0 to 3 follow the order addDataSet adds them: advanced, easy, intermediate,
                // novice.
                int value = (int)h.getX();
                Log.d("pieChart","Highlight selectionnée : "+h);
                switch (value){
                    // Index 0 is the advanced entry, so the Difficile row gets the selected
                    // background and text colour.
                    case 0 :
                        // Both resets run before the chosen row is coloured, so whichever row was
                        // highlighted earlier returns to the default colours and only one row
                        // looks selected.
                        setColorPoliceUnselected();
                        setColorFondUnselected();
                        linearLayoutNovice.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutFacile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutIntermediaire.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutDifficile.setBackgroundColor(getResources().getColor(R.color.secondaire));
                        pourcentageDifficile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        distanceDifficile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        tempsDifficile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        titleDifficile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        break;
                    // Index 1 is the easy entry, highlighting the Facile row.
                    case 1:
                        setColorPoliceUnselected();
                        setColorFondUnselected();
                        linearLayoutNovice.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutFacile.setBackgroundColor(getResources().getColor(R.color.secondaire));
                        linearLayoutIntermediaire.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutDifficile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        pourcentageFacile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        distanceFacile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        tempsFacile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        titleFacile.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        break;
                    // Index 2 is the intermediate entry, highlighting the Intermediaire row.
                    case 2:
                        setColorPoliceUnselected();
                        setColorFondUnselected();
                        linearLayoutNovice.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutFacile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutIntermediaire.setBackgroundColor(getResources().getColor(R.color.secondaire));
                        linearLayoutDifficile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        pourcentageIntermediaire.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        distanceIntermediaire.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        tempsIntermediaire.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        titleIntermediaire.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        break;
                    // Index 3 is the novice entry, highlighting the Novice row.
                    case 3:
                        setColorPoliceUnselected();
                        setColorFondUnselected();
                        linearLayoutNovice.setBackgroundColor(getResources().getColor(R.color.secondaire));
                        linearLayoutFacile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutIntermediaire.setBackgroundColor(getResources().getColor(R.color.fondS));
                        linearLayoutDifficile.setBackgroundColor(getResources().getColor(R.color.fondS));
                        pourcentageNovice.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        distanceNovice.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        tempsNovice.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        titleNovice.setTextColor(getResources().getColor(R.color.txtLigneSelect));
                        break;
                }
            }

            @Override
            public void onNothingSelected() {
                setColorPoliceUnselected();
                setColorFondUnselected();
            }
        });

        return v;
    }

    /**
     * Restores the default text colour on all sixteen text views, including every title, so no row
     * keeps the selected text colour.
     */
    public void setColorPoliceUnselected(){
        titleDifficile.setTextColor(getResources().getColor(R.color.policeColor));
        pourcentageDifficile.setTextColor(getResources().getColor(R.color.policeColor));
        distanceDifficile.setTextColor(getResources().getColor(R.color.policeColor));
        tempsDifficile.setTextColor(getResources().getColor(R.color.policeColor));
        titleFacile.setTextColor(getResources().getColor(R.color.policeColor));
        pourcentageFacile.setTextColor(getResources().getColor(R.color.policeColor));
        distanceFacile.setTextColor(getResources().getColor(R.color.policeColor));
        tempsFacile.setTextColor(getResources().getColor(R.color.policeColor));
        titleIntermediaire.setTextColor(getResources().getColor(R.color.policeColor));
        pourcentageIntermediaire.setTextColor(getResources().getColor(R.color.policeColor));
        distanceIntermediaire.setTextColor(getResources().getColor(R.color.policeColor));
        tempsIntermediaire.setTextColor(getResources().getColor(R.color.policeColor));
        titleNovice.setTextColor(getResources().getColor(R.color.policeColor));
        pourcentageNovice.setTextColor(getResources().getColor(R.color.policeColor));
        distanceNovice.setTextColor(getResources().getColor(R.color.policeColor));
        tempsNovice.setTextColor(getResources().getColor(R.color.policeColor));
    }
    /**
     * Restores the default background on all four row containers; the font reset does not touch
     * backgrounds, so both calls are needed.
     */
    public void setColorFondUnselected(){
        linearLayoutNovice.setBackgroundColor(getResources().getColor(R.color.fondS));
        linearLayoutFacile.setBackgroundColor(getResources().getColor(R.color.fondS));
        linearLayoutIntermediaire.setBackgroundColor(getResources().getColor(R.color.fondS));
        linearLayoutDifficile.setBackgroundColor(getResources().getColor(R.color.fondS));
    }

    /**
     * Assigns every view field from the inflated layout; an id missing from the layout would leave
     * its field null and fail at its first use.
     */
    private void getUI(View rootView){
        pieChart = rootView.findViewById(R.id.chart);

        pourcentageNovice = rootView.findViewById(R.id.pourcentageNovice);
        distanceNovice = rootView.findViewById(R.id.distanceNovice);
        tempsNovice = rootView.findViewById(R.id.tempsNovice);

        pourcentageFacile = rootView.findViewById(R.id.pourcentageFacile);
        distanceFacile = rootView.findViewById(R.id.distanceFacile);
        tempsFacile = rootView.findViewById(R.id.tempsFacile);

        pourcentageIntermediaire = rootView.findViewById(R.id.pourcentageIntermediaire);
        distanceIntermediaire = rootView.findViewById(R.id.distanceIntermediaire);
        tempsIntermediaire = rootView.findViewById(R.id.tempsIntermediaire);

        pourcentageDifficile = rootView.findViewById(R.id.pourcentageDifficile);
        distanceDifficile = rootView.findViewById(R.id.distanceDifficile);
        tempsDifficile = rootView.findViewById(R.id.tempsDifficile);

        linearLayoutNovice = rootView.findViewById(R.id.linearLayoutNovice);
        linearLayoutFacile = rootView.findViewById(R.id.linearLayoutFacile);
        linearLayoutIntermediaire = rootView.findViewById(R.id.linearLayoutIntermediaire);
        linearLayoutDifficile = rootView.findViewById(R.id.linearLayoutDifficile);

        titleDifficile = rootView.findViewById(R.id.titleDifficile);
        // This id contains an accented character, unlike the field name, so it must match the
        // layout exactly.
        titleIntermediaire = rootView.findViewById(R.id.titleIntermédiaire);
        titleFacile = rootView.findViewById(R.id.titleFacile);
        titleNovice = rootView.findViewById(R.id.titleNovice);
    }

    private void addDataSet() {
        ArrayList<PieEntry> yEntrys = new ArrayList<>();
        ArrayList<Integer> listColorText = new ArrayList<>();
        // Labels of empty slices are made transparent, the others are white
        Integer colorTextAdvanced, colorTextEasy, colorTextIntermediate, colorTextNovice;
        PieEntry pieEntry;

        // Each percentage is parsed with Float.parseFloat, so a null string throws a
        // NullPointerException and a non-numeric one throws a NumberFormatException, stopping the
        // view from being built.
        String value = statsDetail.getAdvancedPourcentage();
        // The second argument is stored as the entry's data object; it does not set the slice
        // position, which comes from the order of add calls.
        pieEntry = new PieEntry(Float.parseFloat(value),0);
        // An exact zero gets a transparent label so an empty slice shows no "0 %" text; any
        // non-zero value, however small, gets white text.
        colorTextAdvanced = (pieEntry.getValue() == 0)?Color.TRANSPARENT:Color.WHITE;
        yEntrys.add(pieEntry);

        value = statsDetail.getEasyPourcentage();
        pieEntry = new PieEntry(Float.parseFloat(value),1);
        colorTextEasy = (pieEntry.getValue() == 0)?Color.TRANSPARENT:Color.WHITE;
        yEntrys.add(pieEntry);


        value = statsDetail.getIntermediatePourcentage();
        pieEntry = new PieEntry(Float.parseFloat(value),2);
        colorTextIntermediate = (pieEntry.getValue() == 0)?Color.TRANSPARENT:Color.WHITE;
        yEntrys.add(pieEntry);


        value = statsDetail.getNovicePourcentage();
        pieEntry = new PieEntry(Float.parseFloat(value),3);
        colorTextNovice = (pieEntry.getValue() == 0)?Color.TRANSPARENT:Color.WHITE;
        yEntrys.add(pieEntry);


        // The label colours are added in entry order, so index i colours the label of slice i;
        // adding them in a different order would put the transparent colour on the wrong slice.
        listColorText.add(colorTextAdvanced);
        listColorText.add(colorTextEasy);
        listColorText.add(colorTextIntermediate);
        listColorText.add(colorTextNovice);
        PieDataSet pieDataSet = new PieDataSet(yEntrys,"Employee Sales");
        // PercentFormatter adds a percent sign to the value that percent mode has already turned
        // into a share of the total.
        pieDataSet.setValueFormatter(new PercentFormatter());
        pieDataSet.setValueTextColors(listColorText);
        // Leaves a 5-unit gap between neighbouring slices.
        pieDataSet.setSliceSpace(5);
        pieDataSet.setValueTextSize(12f);
        // Slice colours are matched to entries by index, the same way as the label colours, so the
        // first resource colour fills the advanced slice and the last fills the novice slice.
        ArrayList<Integer> cols = new ArrayList<>();
        cols.add(getResources().getColor(R.color.colorBlack));
        cols.add(getResources().getColor(R.color.bleuStat));
        cols.add(getResources().getColor(R.color.rougeStat));
        cols.add(getResources().getColor(R.color.vertStat));
        pieDataSet.setColors(cols);

        PieData pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
        // Forces the chart to redraw with the new data.
        pieChart.invalidate();
    }
}
