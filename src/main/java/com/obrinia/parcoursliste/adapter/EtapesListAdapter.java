/*
 * Shows a route's steps in a RecyclerView, one layout_row_etape row per step. It reads the list
 * passed to the constructor directly, since the constructor stores that reference. An optional
 * geolocation listener, set through setGeolocListener, is wired to each row's geolocation button
 * when the row is bound, and it receives that row's position.
 */
package com.obrinia.parcoursliste.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.parcoursliste.R;
import com.obrinia.parcoursliste.object.EtapeParcours;
import com.obrinia.parcoursliste.object.ParcoursViewHolder;

import java.util.ArrayList;

public class EtapesListAdapter extends RecyclerView.Adapter<ParcoursViewHolder> {
    /**
     * Holds the caller's list by reference, so getItemCount and each bind see that list's current
     * contents.
     */
    private ArrayList<EtapeParcours> listEtapesParcours;
    ParcoursViewHolder.OnGeolocClickListener geoloclistener;

    public EtapesListAdapter(ArrayList<EtapeParcours> tousLesObjets) {
        this.listEtapesParcours = tousLesObjets;
    }

    @NonNull
    @Override
    public ParcoursViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_row_etape, parent, false);

        return new ParcoursViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ParcoursViewHolder holder, int position) {
        EtapeParcours item = listEtapesParcours.get(position);
        // A listener is attached only if one was set before this row was bound. Rows bound earlier
        // get none until they are bound again.
        if(geoloclistener!=null) {
            holder.getBtnGeoloc().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured when the row was bound, not a position looked
                    // up at click time.
                    geoloclistener.onGeolocClick(view,position);
                }
            });
        }
        holder.bind(item, listEtapesParcours.size(),position);
    }

    @Override
    public int getItemCount() {
        return listEtapesParcours.size();
    }

    public void setGeolocListener(ParcoursViewHolder.OnGeolocClickListener clickListener){
        this.geoloclistener = clickListener;
    }
}
