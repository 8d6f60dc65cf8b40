/*
 * Shows one summer stats session as a horizontal bar chart of distance per descent, with aerial
 * lifts left out, and a detail panel for the bar the user taps. onCreateView builds the filtered
 * list of descents and their labels, reverses both together, and turns them into bar entries whose
 * x value is the list index. The selection listener reads that index back to fill in the name,
 * duration and difficulty, and calls updatePieChartDistance to show that descent's share of the
 * total distance. getUI must run before any chart or view field is used.
 */
package com.obrinia.statistiquesete.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.obrinia.statistiquesete.R;
import com.obrinia.statistiquesete.objects.StatsDetailE;
import com.obrinia.statistiquesete.objects.StatsE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentStatsThirdPageE extends Fragment {

    /**
     * Session read from the fragment arguments under the key "Object"; it supplies the full stats
     * list and the total distance used by the pie chart.
     */
    private StatsDetailE statsDetail;

    private HorizontalBarChart barChart;
    /**
     * Bar axis labels, kept index-aligned with listPiste; the x-axis formatter holds this same
     * list object.
     */
    private ArrayList<String> labels;
    /**
     * Non-aerial stats in reversed order, so index i is the stat drawn at bar x = i and the
     * selection listener can map a tapped bar straight back to its stat.
     */
    private List<StatsE> listPiste;

    private ImageView niveauPiste, imageSkieur;
    private TextView libelleNiveauPiste, nomPiste;
    private TextView tvSelectPiste, tvTempsPiste;
    private LinearLayout llTempsPiste, llPieChartDistance;
    private PieChart pieChartDistance;

    public static FragmentStatsThirdPageE newInstance(String param1, String param2) {
        FragmentStatsThirdPageE fragment = new FragmentStatsThirdPageE();
        return fragment;
    }

    public FragmentStatsThirdPageE() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_stats_third_page_ete, container, false);

        Log.d("Statistiques", "onCreateView");

        labels = new ArrayList<>();
        listPiste = new ArrayList<>();
        getUI(view);

        // Filters the stats list, skipping every entry whose type is "aerial"; the order of the
        // remaining stats is kept until the reversal below.
        statsDetail = (StatsDetailE) getArguments().getSerializable("Object");
        // On ne condserver que les pistes de descente (pas les remontées méchaniques)
        for (int i = 0; i < statsDetail.getStatsList().size(); i++) {
            StatsE stat = statsDetail.getStatsList().get(i);
            if (!stat.getType().equals("aerial")) {
                listPiste.add(stat);
            }
        }

        for (int i = 0; i < listPiste.size(); i++) {
            String nom = listPiste.get(i).getNom();
            // Caps labels at 17 characters so they fit beside the bars; a 20-character name keeps
            // only its first 17.
            if (nom.length() > 17)
                nom = nom.substring(0, 17);
            labels.add(nom);
        }

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        // The default description is disabled, then replaced below by a new Description that shows
        // the "km" unit.
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);

        barChart.setDrawGridBackground(false);

        Description description = new Description();
        description.setTextColor(getResources().getColor(R.color.policeColor));
        description.setTextSize(15f);
        description.setText("km");
        barChart.setDescription(description);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // One label per descent together with granularity 1 stops the axis from repeating or
        // interpolating labels between bars.
        xAxis.setLabelCount(labels.size());
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // The formatter keeps a reference to labels rather than a copy, so the reversal further
        // down is also seen by the axis.
        xAxis.setValueFormatter(new FragmentStatsThirdPageE.CategoryBarChartXaxisFormatter(labels));
        xAxis.setTextColor(getResources().getColor(R.color.policeColor));
        xAxis.setGranularity(1f);

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        leftAxis.setEnabled(false);
        // Both value axes start at 0 so bar lengths are proportional to distance.
        leftAxis.setAxisMinimum(0f);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(getResources().getColor(R.color.policeColor));
        rightAxis.setAxisMinimum(0f);

        barChart.animateXY(2000, 2000);

        //Inversement des listes car la barChart les affiches de manière antichronologique
        Collections.reverse(labels);
        // labels and listPiste must be reversed together; with descents A, B, C both lists become
        // C, B, A, so bar x = 0 is C and tapping bar x = 2 reads listPiste.get(2), which is A.
        Collections.reverse(listPiste);

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Each bar uses index i as its x value and the descent's distance as its length; the
        // listener relies on that x value being an integer list index.
        for (int i = 0; i < labels.size(); i++)
            yVals1.add(new BarEntry(i, Float.valueOf(listPiste.get(i).getDistance())));

        Log.d("Statistiques", "yVals1 : " + yVals1);

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "DataSet 1");
        set1.setColor(getResources().getColor(R.color.principale));
        set1.setHighLightColor(getResources().getColor(R.color.selectedBarChart));
        Log.d("DEBUGSTAT", "alpha = " + set1.getHighLightAlpha());

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(set1);

        BarData data = new BarData(dataSets);

        // A narrow bar width relative to the 1-unit spacing leaves clear gaps between descents.
        data.setBarWidth(0.2f);

        data.setValueTextSize(12);
        data.setValueTextColor(getResources().getColor(R.color.policeColor));

        barChart.setData(data);

        barChart.getLegend().setEnabled(false);

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // The entry's x is always a whole number here, so the cast gives the exact
                // listPiste index of the tapped descent.
                final int index = (int) e.getX();
                updatePieChartDistance(index);

                tvSelectPiste.setVisibility(View.INVISIBLE);

                String temps = listPiste.get(index).getDuree();
                llTempsPiste.setVisibility(View.VISIBLE);
                tvTempsPiste.setText(temps);

                if(imageSkieur.getVisibility() == View.INVISIBLE)
                    imageSkieur.setVisibility(View.VISIBLE);

                nomPiste.setText(listPiste.get(index).getNom());

                // Maps the difficulty value to a localized label and a piste-colour icon; any
                // other value clears both so no stale level stays on screen.
                switch (listPiste.get(index).getDifficulte()) {
                    case "novice":
                        libelleNiveauPiste.setText(getString(R.string.novice_e));
                        niveauPiste.setImageDrawable(getResources().getDrawable(R.drawable.ic_piste_verte));
                        break;
                    case "easy":
                        libelleNiveauPiste.setText(getString(R.string.easy_e));
                        niveauPiste.setImageDrawable(getResources().getDrawable(R.drawable.ic_piste_bleue));
                        break;
                    case "intermediate":
                        libelleNiveauPiste.setText(getString(R.string.intermediate_e));
                        niveauPiste.setImageDrawable(getResources().getDrawable(R.drawable.ic_piste_rouge));
                        break;
                    case "advanced":
                        libelleNiveauPiste.setText(getString(R.string.advanced_e));
                        niveauPiste.setImageDrawable(getResources().getDrawable(R.drawable.ic_piste_noire));
                        break;
                    default:
                        libelleNiveauPiste.setText("");
                        niveauPiste.setImageDrawable(null);
                        break;
                }
            }

            @Override
            public void onNothingSelected() {
                libelleNiveauPiste.setText("");
                niveauPiste.setImageDrawable(null);
                imageSkieur.setVisibility(View.INVISIBLE);
                llPieChartDistance.setVisibility(View.INVISIBLE);
                llTempsPiste.setVisibility(View.INVISIBLE);
                nomPiste.setText("");
                tvSelectPiste.setVisibility(View.VISIBLE);
            }
        });

        // Pie appearance is set once here; its data is only supplied when a bar is tapped, so the
        // pie stays empty and its container hidden until then.
        pieChartDistance.setRotationEnabled(false);
        pieChartDistance.setUsePercentValues(true);
        pieChartDistance.setTransparentCircleRadius(0f);
        pieChartDistance.getLegend().setEnabled(false);
        pieChartDistance.getDescription().setEnabled(false);
        pieChartDistance.setHoleColor(Color.TRANSPARENT);

        return view;
    }

    /**
     * Builds a two-slice pie for the descent at the given listPiste index: the descent's distance
     * against the rest of the session total, coloured selected and unselected.
     */
    private void updatePieChartDistance(int index) {

        ArrayList<PieEntry> yvalues = new ArrayList<>();

        Float distancePiste = Float.valueOf(listPiste.get(index).getDistance());

        Float distanceTotale = Float.valueOf(statsDetail.getDistanceTotale());
        // The share is truncated, not rounded: 1.5 km of 6 km gives 25%, and 2 km of 6 km gives
        // 33.33, shown as 33%.
        int percentage = (int) ((distancePiste / distanceTotale) * 100);
        yvalues.add(new PieEntry(distancePiste, 0));
        // The second slice is the remainder of the total, so the two slices together make up the
        // whole session distance.
        yvalues.add(new PieEntry(distanceTotale - distancePiste, 1));

        PieDataSet dataSet = new PieDataSet(yvalues, "");
        // Slice values are hidden; the centre text carries the percentage computed above.
        dataSet.setDrawValues(false);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.pieChartSelect));
        colors.add(getResources().getColor(R.color.pieChartDeselect));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        pieChartDistance.setData(data);
        pieChartDistance.setCenterText(percentage + "%");
        pieChartDistance.setCenterTextColor(getResources().getColor(R.color.policeColor));
        pieChartDistance.setCenterTextSize(12f);
        // The chart is not redrawn automatically after new data, so invalidate forces the repaint.
        pieChartDistance.invalidate();

        llPieChartDistance.setVisibility(View.VISIBLE);

    }


    /**
     * Converts a float axis position into a descent label by truncating it to an int index.
     */
    public class CategoryBarChartXaxisFormatter extends ValueFormatter implements IAxisValueFormatter {

        ArrayList<String> mValues;

        public CategoryBarChartXaxisFormatter(ArrayList<String> values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            int val = (int) value;
            String label = "";
            // Positions outside the label range, such as axis edges beyond the last bar, get an
            // empty label.
            if (val >= 0 && val < mValues.size()) {
                label = mValues.get(val);
            } else {
                label = "";
            }
            return label;
        }

    }

    /**
     * Binds every view field from the inflated layout; onCreateView calls it before configuring
     * the charts, which would otherwise be null.
     */
    private void getUI(View view) {
        barChart = view.findViewById(R.id.chart);
        niveauPiste = view.findViewById(R.id.niveauPiste);
        libelleNiveauPiste = view.findViewById(R.id.libelleNiveauPiste);
        nomPiste = view.findViewById(R.id.nomPiste);
        tvSelectPiste = view.findViewById(R.id.tvSelectPiste);
        imageSkieur = view.findViewById(R.id.imageSkieur);
        llTempsPiste = view.findViewById(R.id.llTempsPiste);
        tvTempsPiste = view.findViewById(R.id.tvTempsPiste);
        llPieChartDistance = view.findViewById(R.id.llPieChartDistance);
        pieChartDistance = view.findViewById(R.id.pieChartDistance);
    }
}
