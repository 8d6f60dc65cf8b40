/*
 * Binds one route card in a RecyclerView from a Parcours: its name, step count, a summary line, a
 * coloured difficulty label and a background image. The summary line depends on the global
 * ConstantCore.SAISON value and on whether the route has an elevation figure. The card's root
 * layout is exposed through a getter so the caller can attach clicks, and OnClickOnItem gives that
 * callback's shape.
 */
package com.example.decouverte.object;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.decouverte.R;
import com.squareup.picasso.Picasso;
import com.obrinia.core.domain.ConstantCore;

public class ParcoursViewHolder extends RecyclerView.ViewHolder{
    private RelativeLayout item;
    private ImageView imgFond;
    private TextView nomParcours, nbEtapes, tpsDistance, difficulte;
    private Context context;

    public ParcoursViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        imgFond = itemView.findViewById(R.id.imgFond);
        nomParcours = itemView.findViewById(R.id.nomParcours);
        nbEtapes = itemView.findViewById(R.id.nbEtapes);
        tpsDistance = itemView.findViewById(R.id.tpsDistance);
        difficulte = itemView.findViewById(R.id.difficulte);
        item = itemView.findViewById(R.id.item);
    }

    public RelativeLayout getItemView() {
        return item;
    }

    public void bind(Parcours model){
        nomParcours.setText(model.getNom());
        // A count of 4 becomes "4 " followed by the localized word for steps.
        nbEtapes.setText(model.getNbEtapes() +" "+ context.getString(R.string.etapes));
        String tpsDistanceText;
        // In the "ete" season only the distance is shown; any other season puts the duration
        // first, so duree "2h" and distance "12" give "2h - 12km".
        if(ConstantCore.SAISON.equals("ete")){
            tpsDistanceText = model.getDistance()+"km";
        }else{
            tpsDistanceText = model.getDuree()+" - " + model.getDistance()+"km";
        }
        Log.d("PARCOURS", "parcours denivele = "+model.getDenivele());
        // The elevation segment is added only for a non-empty value, giving for example "12km - "
        // plus the localized label and "450m". getDenivele must be non-null, or this throws.
        if(!model.getDenivele().equals("")){
            tpsDistanceText += " - "+ context.getString(R.string.deniveleParcours) + " "+ model.getDenivele() + "m";
        }
        tpsDistance.setText(tpsDistanceText);
        // Only the exact strings Facile, Moyen and Difficile change the label, and Moyen uses the
        // modere colour. Any other value leaves the label as this bind found it.
        if(model.getNiveau().equals("Facile")){
            difficulte.setText(context.getString(R.string.facile));
            difficulte.setBackgroundColor(context.getResources().getColor(R.color.facile));
        }else if(model.getNiveau().equals("Moyen")){
            difficulte.setText(context.getString(R.string.moyen));
            difficulte.setBackgroundColor(context.getResources().getColor(R.color.modere));
        }else if(model.getNiveau().equals("Difficile")){
            difficulte.setText(context.getString(R.string.difficile));
            difficulte.setBackgroundColor(context.getResources().getColor(R.color.difficile));
        }
        // An empty image string skips loading, and imgFond is cleared of an earlier card's image.
        if(!model.getImg().equals("")){
            Picasso.get()
                    .load(model.getImg())
                    .into(imgFond);
        }else{
            imgFond.setImageDrawable(null);
        }
    }

    public interface OnClickOnItem {

        void onItemClick(View v, int position);

    }
}
