/*
 * Renders one section of a sectioned RecyclerView in which each row shows a lift name and a bar
 * chart of its waiting seconds per start hour. The constructor stores the title, the list of
 * TempsAttente rows and the hour to highlight. The library then asks for the item count, creates
 * holders from the row and header layouts, and calls the bind methods with positions into that
 * list. Each item bind rebuilds the chart's entries and colours from that row's Histogramme list,
 * and the header bind turns a known type title into a string resource.
 */
package com.obrinia.tempsattentehisto.object;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.obrinia.tempsattentehisto.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public class HistoTempsAttenteSection extends StatelessSection{
    String title;
    ArrayList<TempsAttente> tempsAttentes;
    /**
     * Hour to highlight: each bar whose start hour equals this value gets the main colour, and
     * every other bar gets the unselected colour.
     */
    int date;
    int ouverture;
    /**
     * The two layouts passed to the builder define the views that the holders below look up by id.
     */
    public HistoTempsAttenteSection(String title, ArrayList<TempsAttente> tempsAttentes, int date, int ouverture){
        super(SectionParameters.builder()
                .itemResourceId(R.layout.row_histogramme)
                .headerResourceId(R.layout.section_header_ta)
                .build());

        this.title = title;
        this.tempsAttentes = tempsAttentes;
        this.date = date;
        this.ouverture = ouverture;



        // Reads the first element for logging, so the list must hold at least one TempsAttente or
        // this throws IndexOutOfBoundsException.
        Log.d("ADAPTER", "SECTION listOfType.get(i) = " + title + ", listeElement.get(i) = " + tempsAttentes.get(0).getNomRemontee());
    }

    @Override
    public int getContentItemsTotal() {
        // One row per TempsAttente, so the positions given to onBindItemViewHolder run from 0 to
        // this size minus one.
        return tempsAttentes.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because getItemViewHolder is the only place item holders for this section
        // are created.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        //remplir la cellule avec le nom de la remontee
        itemHolder.nomRemontee.setText(tempsAttentes.get(position).getNomRemontee());

          //----------BARCHART----------//
        //donnes connues
        ArrayList<Integer> color = new ArrayList<Integer>();
        // entries and color are filled in the same loop, so colour i belongs to bar i, and
        // setColors later applies them in that order.
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();



        //la barre de l'heure selectionnee (date) est coloree differemment
        for(int j = 0; j < tempsAttentes.get(position).getHistogramme().size(); j++){
            entries.add(new BarEntry(tempsAttentes.get(position).getHistogramme().get(j).getHeureDebut(), tempsAttentes.get(position).getHistogramme().get(j).getSecsAttente()));
            // Example: with date 14 and buckets starting at 13, 14 and 15, the colours become
            // unselected, principale, unselected. A date that matches no bucket leaves every bar
            // unselected.
            if(tempsAttentes.get(position).getHistogramme().get(j).getHeureDebut() == date){
                color.add(itemHolder.mContext.getResources().getColor(R.color.principale));
            }else{
                color.add(itemHolder.mContext.getResources().getColor(R.color.unselectedBarHisto));
            }
        }

        //parametres generaux du barchart
        itemHolder.barchart.getLegend().setEnabled(false);
        itemHolder.barchart.setDrawBarShadow(false);
        itemHolder.barchart.getDescription().setEnabled(false);
        // Called on every bind, so the two-second rise animation replays each time a recycled row
        // is bound again.
        itemHolder.barchart.animateY(2000);
        // The no-data text only shows while the chart holds no data, for example before setData
        // below runs.
        itemHolder.barchart.setNoDataText(itemHolder.mContext.getResources().getString(R.string.noData));
        itemHolder.barchart.setNoDataTextColor(itemHolder.mContext.getResources().getColor(R.color.policeColor));

        //parametres axeY
        final YAxis yAxis = itemHolder.barchart.getAxisLeft();
        yAxis.setDrawLabels(false);
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawZeroLine(false);

        // With the right axis disabled and the left axis drawing no labels, line or grid, only the
        // bars and the x labels stay visible.
        itemHolder.barchart.getAxisRight().setEnabled(false);

        //parametres axeX
        final XAxis xAxis = itemHolder.barchart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(itemHolder.mContext.getResources().getColor(R.color.policeColor));
        // Bars are placed at x equal to their start hour, and the axis starts at 8, so any bucket
        // starting below 8 falls left of the visible range.
        xAxis.setAxisMinimum(8f);

        ArrayList<String> heures = new ArrayList<>();

        for(int j = 0; j < tempsAttentes.get(position).getHistogramme().size(); j++){
            heures.add(tempsAttentes.get(position).getHistogramme().get(j).getHeureDebut() + ":00");
        }
        Log.d("NOMBRE", "nb = " + tempsAttentes.get(position).getHistogramme().size());


        xAxis.setTextSize(12f);


        //parametres interaction tactile barchart : DISABLED
        itemHolder.barchart.setPinchZoom(false);

        // Zoom and highlight by tap or drag are all off, so touching the chart never changes what
        // it shows.
        itemHolder.barchart.setDoubleTapToZoomEnabled(false);
        itemHolder.barchart.setHighlightPerTapEnabled(false);
        itemHolder.barchart.setHighlightPerDragEnabled(false);


        //donnes connues
        BarDataSet set = new BarDataSet(entries, "Nb waiting sec by hour" );
        // Values are not drawn above the bars, so only bar heights show the waiting seconds.
        set.setDrawValues(false);

        //mise a jour
        BarData data = new BarData(set);
        set.setColors(color);


        set.setValueFormatter(new IndexAxisValueFormatter(heures));



        // setData replaces whatever data the recycled chart held from an earlier row, and
        // invalidate forces a redraw with the new bars.
        itemHolder.barchart.setData(data);
        itemHolder.barchart.invalidate();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Four known type titles map to localized string resources, and any other title is shown
        // as given. equals is called on title, so title must not be null.
        if(title.equals("Télécabine"))
            headerHolder.tvTitle.setText(R.string.telecabineTA);
        else if(title.equals("Remontée mécanique"))
            headerHolder.tvTitle.setText(R.string.telesiegeTA);
        else if(title.equals("Téléski"))
            headerHolder.tvTitle.setText(R.string.teleskiTA);
        else if(title.equals("Tapis roulant"))
            headerHolder.tvTitle.setText(R.string.tapisTA);
        else
            headerHolder.tvTitle.setText(title);
    }

    /**
     * Looks up the row views once per holder. mContext is the row's context, used during binding
     * to read colours and strings.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomRemontee;
        private final BarChart barchart;
        Context mContext;

        public ItemViewHolder(View itemView) {
            super(itemView);
            Log.d("HEADERSECHISTO", "section row");

            mContext = itemView.getContext();

            nomRemontee = itemView.findViewById(R.id.tvNomRM);
            barchart = itemView.findViewById(R.id.histoRemontee);

        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            Log.d("HEADERSECHISTO", "section header");
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

}
