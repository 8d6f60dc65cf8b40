/*
 * Supplies one section of a sectioned RecyclerView list of ski lifts: a header row showing the
 * section title and one row per Remontees in the given list. The library sizes the section with
 * getContentItemsTotal and wraps inflated rows with the get…ViewHolder methods. It fills those
 * rows with the onBind… methods. Item positions passed to onBindItemViewHolder are indices into
 * that same list.
 */
package com.obrinia.remontees.objects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.remontees.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

public class RemonteesSection extends Section
{
    List<Remontees> remontees;
    String title;

    /**
     * The row and header layouts are fixed here. The list is kept by reference, so later changes
     * to it show up on the next bind.
     */
    public RemonteesSection(String title, List<Remontees> remontees)
    {
        super(SectionParameters.builder()
                .itemResourceId(R.layout.row_remontees)
                .headerResourceId(R.layout.section_header_rm)
                .build());

        this.title = title;
        this.remontees = remontees;
    }

    /**
     * One lift row per list entry.
     */
    @Override
    public int getContentItemsTotal() {
        return remontees.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new RemonteesSection.ItemViewHolder(view);
    }

    /**
     * Fills the name, the opening hours, a lift-type icon and a status icon, all from the entry at
     * position.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RemonteesSection.ItemViewHolder itemHolder = (RemonteesSection.ItemViewHolder) holder;

        itemHolder.nomRemontee.setText(remontees.get(position).getNom());

        itemHolder.nomRemontee.setText(remontees.get(position).getNom());

        // Hours are shown only when both ends are set. The string 0 at either end hides the field.
        // Otherwise start and end are joined by a dash, so 08:30 and 16:45 give 08:30 - 16:45.
        // Visibility is set in both branches because a recycled row may arrive hidden or shown.
        if (remontees.get(position).getHeureDebut().equals("0") || remontees.get(position).getHeureFin().equals("0")) {
            itemHolder.heure.setVisibility(View.GONE);
        } else {
            itemHolder.heure.setVisibility(View.VISIBLE);
            itemHolder.heure.setText(remontees.get(position).getHeureDebut() + " - " + remontees.get(position).getHeureFin());
        }

        // Several lift type strings share one icon. Chair and mixed lifts get the chair icon, the
        // five surface-lift types the drag-lift icon, gondola and cable_car the cabin icon, and
        // magic_carpet its own. Any other type, funicular included, gets the skier icon.
        switch (remontees.get(position).getType()) {
            case "chair_lift":
            case "mixed_lift":
                itemHolder.icone.setImageResource(R.drawable.telesiege_white);
                break;
            case "t-bar":
            case "platter":
            case "j-bar":
            case "drag_lift":
            case "rope_tow":
                itemHolder.icone.setImageResource(R.drawable.teleski_white);
                break;
            case "gondola":
            case "cable_car":
                itemHolder.icone.setImageResource(R.drawable.cabine);
                break;
            case "magic_carpet":
                itemHolder.icone.setImageResource(R.drawable.tapis_roulant);
                break;
            default:
                itemHolder.icone.setImageResource(R.drawable.skieur);
                break;
        }
        // Status codes O, F and P map to the open, close and planned icons, and the text null also
        // gets the close icon. Any other code sets no image in this method.
        switch (remontees.get(position).getEtat()) {
            case "O":
                itemHolder.etat.setImageResource(R.drawable.open);
                break;
            case "F":
                itemHolder.etat.setImageResource(R.drawable.close);
                break;
            case "P":
                itemHolder.etat.setImageResource(R.drawable.planned);
                break;
            case "null":
                itemHolder.etat.setImageResource(R.drawable.close);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RemonteesSection.HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        RemonteesSection.HeaderViewHolder headerHolder = (RemonteesSection.HeaderViewHolder) holder;

        headerHolder.tvTitle.setText(title);
    }
    /**
     * Caches the title view so onBindHeaderViewHolder only has to set text.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);

        }
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
    {
        Context mContext;
        private TextView nomRemontee;
        private ImageView etat, icone;
        private TextView heure;

        public ItemViewHolder(View itemView)
        {
            super(itemView);

            mContext = itemView.getContext();

            nomRemontee  = (TextView) itemView.findViewById(R.id.remontee);
            etat  = (ImageView) itemView.findViewById(R.id.openClose);
            icone = (ImageView) itemView.findViewById(R.id.imageCabine);
            heure = (TextView) itemView.findViewById(R.id.heure);
        }
    }
}
