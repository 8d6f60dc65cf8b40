/*
 * Renders one section of a sectioned RecyclerView that lists lifts, each row showing the name, a
 * coloured level indicator and a reliability text. The section keeps a title and a list of
 * TempsAttente, and the library asks for the item count, builds holders from the row and header
 * layouts and binds them by position. An optional listener, set through setHistoScrollListener, is
 * attached to each row's button during binding. It receives the row's position within this
 * section's list.
 */
package com.obrinia.tempsattentehisto.object;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.tempsattentehisto.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Implementation of Section using SectionParameters.
 */
public class ListTempsAttenteSection extends StatelessSection {

    String title;

    List<TempsAttente> tempsAttentes;

    /**
     * Null until setHistoScrollListener is called, and binding checks it before wiring the row
     * button.
     */
    ItemViewHolder.OnHistoScrollClickListener histoScrollListener;

    public ListTempsAttenteSection(String title, List<TempsAttente> tempsAttentes) {
        // Call constructor with layout resources for this Section header and items
        super(SectionParameters.builder()
               .itemResourceId(R.layout.row_temps_attente_list)
                .headerResourceId(R.layout.section_header_ta)
                .build());

        this.title = title;
        this.tempsAttentes = tempsAttentes;

    }

    @Override
    public int getContentItemsTotal() {
        return tempsAttentes.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // return a custom instance of ViewHolder for the items of this section
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because getItemViewHolder is the only place item holders for this section
        // are created.
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Log.d("SECTIONS", "new itemviewholder on bind ");

        // A switch on a String throws NullPointerException when the level is null. Only "Fluide",
        // "Modéré" and "Dense" set a colour, and any other level leaves the indicator background
        // unchanged.
        switch(tempsAttentes.get(position).getNiveauAttente()){
            case "Fluide":
                itemHolder.niveauAttente.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.colorTrafficFluide));
                break;
            case "Modéré":
                itemHolder.niveauAttente.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.colorTrafficModéré));
                break;
            case "Dense":
                itemHolder.niveauAttente.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.colorTrafficDense));
                break;
        }

        //remplir les cellules des temps d'attentes avec les champs taNom, taNiveauAttente, taFiabilite
        itemHolder.nomRemontee.setText(tempsAttentes.get(position).getNomRemontee());
        // Runs after the switch, so an "NC" reliability overrides the level colour with the
        // unknown colour and shows the ncLabel string instead of the raw value. getFiabilite must
        // not return null here.
        if(tempsAttentes.get(position).getFiabilite().equals("NC")){
            itemHolder.fiabilite.setText(itemHolder.mContext.getResources().getString(R.string.ncLabel));
            itemHolder.niveauAttente.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.colorFondUnk));
        }else
            itemHolder.fiabilite.setText(tempsAttentes.get(position).getFiabilite());

        // The button is wired only when a listener is already set at bind time. Rows bound before
        // setHistoScrollListener get no handler until they are bound again.
        if(histoScrollListener != null){
            itemHolder.getBtnScrollHisto().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index in this section's list captured at bind time, not the
                    // adapter position, so the receiver must resolve it against the same list.
                    histoScrollListener.onHistoClick(v, position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Four known type titles map to localized string resources, and any other title is shown
        // as given.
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

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomRemontee;
        private final ImageView niveauAttente;
        private final TextView fiabilite;
        Context mContext;
        /**
         * Assigned once in the constructor and exposed through getBtnScrollHisto so the section
         * can attach the click handler.
         */
        RelativeLayout btnVoirHisto;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();

            nomRemontee = itemView.findViewById(R.id.tvNomRemontee);
            niveauAttente = itemView.findViewById(R.id.ivTempsAttente);
            fiabilite = itemView.findViewById(R.id.tvFiabilite);
            btnVoirHisto = itemView.findViewById(R.id.btnVoirHisto);
        }
        /**
         * Callback for the row button. It receives the clicked view and the row's index in the
         * section list.
         */
        public interface OnHistoScrollClickListener{
            public void onHistoClick(View v, int position);
        }

        public RelativeLayout getBtnScrollHisto(){
            return btnVoirHisto;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        public HeaderViewHolder(View view) {
            super(view);
            Log.d("SECTIONS", "section header");
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Call this before rows are bound so that every row is reached; a later call only affects rows
     * bound afterwards.
     */
    public void setHistoScrollListener(ItemViewHolder.OnHistoScrollClickListener listener){
        this.histoScrollListener = listener;
    }


}
