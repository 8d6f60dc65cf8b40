/*
 * Fills a RecyclerView of route cards from the list passed to the constructor. Each card shows the
 * route's name, a difficulty badge coloured by level, its number of steps, a line joining
 * duration, distance and climb, and a background image loaded with Picasso. Strings and colours
 * come from the Context given to the constructor, while the inflater comes from the parent view. A
 * click listener set with setItemClick is attached to each card's root layout at bind time and
 * reports the card's position.
 */
package com.obrinia.parcoursliste.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.object.Parcours;

import java.util.ArrayList;

public class ParcoursListAdapter extends RecyclerView.Adapter<ParcoursListAdapter.ParcoursListViewHolder> {

    private String langue;
    private ArrayList<Parcours> parcours;
    private Context context;
    /**
     * Stays null until setItemClick is called, and is read again at each bind.
     */
    ParcoursListViewHolder.OnClickOnItem itemListener;

    public ParcoursListAdapter(Context c, ArrayList<Parcours> parc) {
        context = c;
        parcours = parc;
    }

    @NonNull
    @Override
    public ParcoursListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.parcours_item_layout, parent, false);
        return new ParcoursListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParcoursListViewHolder holder, int position) {
        Parcours item = parcours.get(position);
        holder.tvNom.setText(item.getNom());

        // Colorisation de la zone difficulté
        if (item.getNiveau().equals("Facile")) {
            // The level must equal one of three exact, case-sensitive strings. Any other value
            // leaves the badge text and colour as this recycled view last had them, and a null
            // level throws on equals.
            holder.tvDifficulte.setText(context.getResources().getString(R.string.facile));
            holder.tvDifficulte.setBackgroundColor(context.getResources().getColor(R.color.facile));
        } else if (item.getNiveau().equals("Moyen")) {
            holder.tvDifficulte.setText(context.getString(R.string.moyen));
            holder.tvDifficulte.setBackgroundColor(context.getResources().getColor(R.color.modere));
        } else if (item.getNiveau().equals("Difficile")) {
            holder.tvDifficulte.setText(context.getString(R.string.difficile));
            holder.tvDifficulte.setBackgroundColor(context.getResources().getColor(R.color.difficile));
        }

            if (!ConstantCore.SAISON.equals("ete")) {
                holder.tvTpsParcours.setText(item.getDuree());
            }

        // Joins the step count and the localised steps string with a space, for example 4 followed
        // by that word.
        holder.nbEtapes.setText(item.getNbEtapes() +" "+context.getResources().getString(R.string.etapes));

        // For duration "2h", distance "5.3" and climb "120", this builds "2h - 5.3km - ", then the
        // climb label, " 120" and "m". An empty climb string leaves just "2h - 5.3km", and a null
        // climb throws at the equals check.
        String infos = item.getDuree() + " - " + item.getDistance() + "km";
        Log.d("PARCOURS","parcours denivele = "+item.getDenivele());
        if(!item.getDenivele().equals(""))
        {
            infos+=" - "+context.getString(R.string.deniveleParcours)+" "
                    +item.getDenivele()+"m";
        }
            holder.tvTpsParcours.setText(infos);

        // If starting the image load throws, as an empty path does, the error is logged, the
        // card's image is cleared and the rest of the card still binds.
        try {
            Picasso.get().load(item.getImg()).into(holder.itemImage);
        } catch (Exception e) {
            Log.e("ParcoursListAdapter","Erreur : "+e.getMessage());
            holder.itemImage.setImageDrawable(null);
        }

        // Attached only if a listener was set before this card was bound. The position passed is
        // the one captured at bind time.
        if (itemListener != null) {
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return parcours.size();
    }

    public void setItemClick(ParcoursListViewHolder.OnClickOnItem clickOnItem) {
        this.itemListener = clickOnItem;
    }

    /*****************************  ViewHolder ********************************/

    public static class ParcoursListViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once when the holder is created, so each bind only sets their
         * contents.
         */
        TextView tvNom;
        ImageView itemImage;
        TextView tvDifficulte;
        TextView tvTpsParcours;
        TextView nbEtapes;
        RelativeLayout itemParcours;

        public ParcoursListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvNom = itemView.findViewById(R.id.nomParcours);
            itemImage = itemView.findViewById(R.id.imgFond);
            tvDifficulte = itemView.findViewById(R.id.difficulte);
            tvTpsParcours = itemView.findViewById(R.id.tpsDistance);
            nbEtapes = itemView.findViewById(R.id.nbEtapes);
            itemParcours = itemView.findViewById(R.id.itemParcours);
        }

        /**
         * The clickable area is the itemParcours layout found inside the card, not the holder's
         * own itemView field.
         */
        public RelativeLayout getItemView() {
            return itemParcours;
        }

        public interface OnClickOnItem{
            /**
             * Receives the tapped view and the card's adapter position as it was when the card was
             * bound.
             */
            void onItemClick(View v,int position);
        }
    }
}
