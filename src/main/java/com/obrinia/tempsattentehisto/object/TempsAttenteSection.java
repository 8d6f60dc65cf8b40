/*
 * Renders one section of a sectioned RecyclerView that lists lifts without any click handling.
 * Each row shows a name, a level indicator coloured by waiting level and a reliability text. The
 * constructor keeps the title and the list, and the library asks for the item count, creates
 * holders from the row and header layouts and binds them by position into the list. The header
 * shows a localized label for known type titles and the raw title otherwise.
 */
package com.obrinia.tempsattentehisto.object;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.tempsattentehisto.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Implementation of Section using SectionParameters.
 */
public class TempsAttenteSection extends StatelessSection {

    String title;
    List<TempsAttente> tempsAttentes;

    public TempsAttenteSection(String title, List<TempsAttente> tempsAttentes) {
        super(SectionParameters.builder()
               .itemResourceId(R.layout.row_temps_attente_list)
                .headerResourceId(R.layout.section_header_ta)
                .build());

        this.title = title;
        this.tempsAttentes = tempsAttentes;
        // String concatenation calls the list's toString, or prints "null" for a null list.
        Log.d("TempsAttenteSection", "" + tempsAttentes);
    }

    @Override
    public int getContentItemsTotal() {
        // Positions given to onBindItemViewHolder run from 0 to this size minus one.
        return tempsAttentes.size(); // number of items of this section
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // return a custom instance of ViewHolder for the items of this section
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // A null level throws NullPointerException here. Only the three listed levels set a
        // colour, and any other level leaves the background unchanged.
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
        // Checked after the switch so that "NC" overrides any level colour with the unknown colour
        // and replaces the raw text with the ncLabel string.
        if(tempsAttentes.get(position).getFiabilite().equals("NC")){
            itemHolder.fiabilite.setText(itemHolder.mContext.getResources().getString(R.string.ncLabel));
            itemHolder.niveauAttente.setBackgroundColor(itemHolder.mContext.getResources().getColor(R.color.colorFondUnk));
        }else
            itemHolder.fiabilite.setText(tempsAttentes.get(position).getFiabilite());

        // Logs the image's drawable, which setBackgroundColor leaves untouched because it only
        // changes the background.
        Log.d("TempsAttenteSection", "" + itemHolder.niveauAttente.getDrawable());
        Log.d("TempsAttenteSection", itemHolder.nomRemontee.getText().toString());
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // Four known type titles map to localized string resources, and any other title is shown
        // unchanged.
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
     * Non-static inner class that looks up the row views once per holder. mContext serves the
     * colour and string lookups during binding.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView nomRemontee;
        private final ImageView niveauAttente;
        private final TextView fiabilite;
        Context mContext;

        public ItemViewHolder(View itemView) {
            super(itemView);

            mContext = itemView.getContext();

            nomRemontee = itemView.findViewById(R.id.tvNomRemontee);
            niveauAttente = itemView.findViewById(R.id.ivTempsAttente);
            fiabilite = itemView.findViewById(R.id.tvFiabilite);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }
}
