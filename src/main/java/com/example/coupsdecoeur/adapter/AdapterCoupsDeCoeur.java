/*
 * Binds a list of CoupDeCoeur items to a RecyclerView. Each row inflates layout_item_cc, and the
 * holder caches its image and name views. onBindViewHolder fills those views with a picture loaded
 * by Picasso and the item's name. The listener passed to setItemClick must be set before rows are
 * bound, because binding attaches a click handler only when the listener is non-null.
 */
package com.example.coupsdecoeur.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.coupsdecoeur.R;
import com.example.coupsdecoeur.object.CoupDeCoeur;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class AdapterCoupsDeCoeur extends RecyclerView.Adapter<AdapterCoupsDeCoeur.CoupsDeCoeurViewHolder>{

    private Context context;
    private ArrayList<CoupDeCoeur> coupsDeCoeurList;
    /**
     * Stays null until setItemClick is called. Rows bound while it is null get no click handler.
     */
    CoupsDeCoeurViewHolder.OnClickOnItem itemListener;

    public AdapterCoupsDeCoeur(Context context, ArrayList<CoupDeCoeur> listCoupsDeCoeur) {
        this.context = context;
        this.coupsDeCoeurList = listCoupsDeCoeur;

    }

    @NonNull
    @Override
    public CoupsDeCoeurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_cc, parent, false);
        return new CoupsDeCoeurViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CoupsDeCoeurViewHolder holder, int position) {

        // A new Random is made on every bind, so a row can switch between portrait and landscape
        // each time it scrolls back into view. nextInt(3) returns 0, 1 or 2, and only 0 picks
        // portrait, so about one bind in three shows it.
        Random rand = new Random();
        // On choisit aléatoirement de mettre portrait (une fois sur trois) ou paysage.
        if( (rand.nextInt(3)) ==0) {
            Picasso.get().load(coupsDeCoeurList.get(position).getPortrait()).into(holder.imageView);
        }
        else{
            Picasso.get().load(coupsDeCoeurList.get(position).getPaysage()).into(holder.imageView);
        }

        //on ajoute le nom du coup de coeur concerné.
        holder.txtView.setText(coupsDeCoeurList.get(position).getNom());

        if(itemListener != null) {
            // The handler goes on the image view returned by getItemView, not on the whole row, so
            // tapping the name text does nothing. The position passed on is the one captured when
            // the row was bound.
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
        // The list is held by reference, so a caller that reorders it, as the list fragment does
        // by shuffling, changes what each position shows.
        return coupsDeCoeurList.size();
    }

    public void setItemClick(CoupsDeCoeurViewHolder.OnClickOnItem itemListener) {
        this.itemListener = itemListener;
    }

    /* VIEW HOLDER */
    public static class CoupsDeCoeurViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView txtView;

        public CoupsDeCoeurViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imgCoupDeCoeur);
            txtView = v.findViewById(R.id.nomCoupDeCoeur);
        }

        /**
         * Despite its name, this returns only the image view, not the holder's root itemView.
         */
        public ImageView getItemView() {
            return imageView;
        }

        public interface OnClickOnItem {
            void onItemClick(View view, int position);
        }
    }
}
