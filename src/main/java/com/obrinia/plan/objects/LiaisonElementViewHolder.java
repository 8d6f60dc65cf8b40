/*
 * Holds one row's views and fills them from a name and a one-letter state code. The constructor
 * finds the icon, label and name views once, and bind, called by the adapter per position, sets
 * the name and the code's drawable and label.
 */
package com.obrinia.plan.objects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.plan.R;

public class LiaisonElementViewHolder extends RecyclerView.ViewHolder {
    private ImageView imgEtat;
    private TextView tvEtat;
    private TextView nomElement;
    private Context context;

    public LiaisonElementViewHolder(@NonNull View itemView) {
        super(itemView);
        // Cached so bind can load drawables through this context.
        context = itemView.getContext();
        imgEtat = itemView.findViewById(R.id.imgEtatLiaison);
        tvEtat = itemView.findViewById(R.id.tvEtatLiaison);
        nomElement = itemView.findViewById(R.id.descrLiaison);
    }

    // etat: "O" = open, "P" = planned, "F" = closed
    public void bind(String name, String etat){
        nomElement.setText(name);

        // A null code throws NullPointerException, and an unknown code matches no case, so the
        // icon and label keep what a previous bind of this recycled holder set.
        switch (etat){
            case "O":
                imgEtat.setImageDrawable(context.getResources().getDrawable(R.drawable.element_ouvert));
                tvEtat.setText(R.string.ouvertL);
                break;

            case "P":
                imgEtat.setImageDrawable(context.getResources().getDrawable(R.drawable.element_prevu));
                tvEtat.setText(R.string.prevuL);
                break;

            case "F":
                imgEtat.setImageDrawable(context.getResources().getDrawable(R.drawable.element_ferme));
                tvEtat.setText(R.string.fermeL);
                break;
        }
    }
}
