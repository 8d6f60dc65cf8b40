/*
 * Binds one titled section of a sectioned RecyclerView: a header showing the title and one row per
 * Piste in the given list. The library builds holders from the two layouts named in the
 * constructor, then calls the bind methods to fill them. The item binder turns each Piste's hours,
 * state code and difficulty code into text, an icon and a colour. The list is stored as passed and
 * read on every bind, so its size and contents must stay in step with what the adapter was last
 * told.
 */
package com.obrinia.pistes.objects;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.pistes.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class PisteSection extends StatelessSection {

    String title;
    List<Piste> pistes;

    /**
     * The builder ties this section to row_piste for its rows and section_header for its header;
     * the library inflates them and hands the views to the two holder factories.
     */
    public PisteSection(String title, List<Piste> pistes) {

        super(SectionParameters.builder()
                .itemResourceId(R.layout.row_piste)
                .headerResourceId(R.layout.section_header)
                .build());

        this.title = title;
        this.pistes = pistes;
    }

    @Override
    public int getContentItemsTotal() {
        // Row count for this section, taken straight from the list; an empty list yields zero
        // rows.
        return pistes.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new PisteSection.ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is the index inside this section, not the adapter position, so it indexes
        // pistes directly.
        final PisteSection.ItemViewHolder itemHolder = (PisteSection.ItemViewHolder) holder;

        itemHolder.nomPiste.setText(pistes.get(position).getNom());

        // Hours are hidden when either bound is the text "0"; the else branch must restore VISIBLE
        // because a recycled holder may arrive hidden. For example "09:00" and "16:30" display as
        // "09:00 - 16:30".
        if (pistes.get(position).getHeureDebut().equals("0") || pistes.get(position).getHeureFin().equals("0")) {
            itemHolder.heure.setVisibility(View.GONE);
        } else {
            itemHolder.heure.setVisibility(View.VISIBLE);
            itemHolder.heure.setText(pistes.get(position).getHeureDebut() + " - " + pistes.get(position).getHeureFin());
        }

        // State codes map to icons: "O" open, "F" and the text "null" closed, "P" planned; any
        // other code sets no image, so the view keeps whatever it last showed.
        switch (pistes.get(position).getEtat()) {
            case "O":
                itemHolder.etatPiste.setImageResource(R.drawable.open);
                break;
            case "F":
            case "null":
                itemHolder.etatPiste.setImageResource(R.drawable.close);
                break;
            case "P":
                itemHolder.etatPiste.setImageResource(R.drawable.planned);
                break;
        }

        // Difficulty strings map to colour resources drawn in the round image; the text "null"
        // gives white, and an unlisted value again leaves the previous colour in place.
        switch (pistes.get(position).getDifficulte()) {
            case "novice":
                itemHolder.difficultePiste.setImageResource(R.color.colorGreen);
                break;
            case "easy":
                itemHolder.difficultePiste.setImageResource(R.color.colorBlueAgenda);
                break;
            case "intermediate":
                itemHolder.difficultePiste.setImageResource(R.color.colorRed);
                break;
            case "advanced":
                itemHolder.difficultePiste.setImageResource(R.color.colorBlack);
                break;
            case "null":
                itemHolder.difficultePiste.setImageResource(R.color.colorWhite);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            // Logs once per header holder created, not on each bind.
            Log.d("HEADERSECPISTE", "section piste");
            tvTitle = view.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Caches the row's views once per holder so each bind skips the lookups.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView heure;
        private final TextView nomPiste;
        private ImageView etatPiste;
        private CircleImageView difficultePiste;
        Context mContext;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();

            heure = (TextView) itemView.findViewById(R.id.heure);
            nomPiste = (TextView) itemView.findViewById(R.id.piste);
            etatPiste = (ImageView) itemView.findViewById(R.id.openClose);
            difficultePiste = (CircleImageView) itemView.findViewById(R.id.difficulte);
        }
    }
}
