/*
 * Holds the views of one route-step row in a RecyclerView and fills them from an EtapeParcours on
 * each bind. The constructor looks up every child view once. bind then picks visibility, icon,
 * colours and labels from the step's type, and for ski runs from its level. Holders are reused for
 * other positions, so bind sets visibility and images in each branch to stop an earlier step's
 * state from showing through. The geolocation button is exposed through a getter so the caller can
 * attach its own click handling, and OnGeolocClickListener gives that callback's shape.
 */
package com.example.decouverte.object;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.decouverte.R;
import com.squareup.picasso.Picasso;

public class ParcoursEtapeViewHolder extends RecyclerView.ViewHolder{
    private ImageView imgTypeEtape, fondImgTypeEtape, tirets, btnGeoloc,imgPOI;
    private TextView titreEtape, descrEtape, dureeEtape, distanceEtape, typeEtape;
    private LinearLayout detailEtape, linearDistanceEtape, linearDureeEtape;
    /**
     * Taken from the item view and used for every colour and string resource lookup in bind.
     */
    private Context context;

    /**
     * Each view is looked up once here so bind never searches the hierarchy. The layout must
     * contain every id, or the field stays null and bind throws on it.
     */
    public ParcoursEtapeViewHolder(@NonNull View itemView) {
        super(itemView);
        context = itemView.getContext();
        imgTypeEtape = itemView.findViewById(R.id.imgTypeEtape);
        imgPOI = itemView.findViewById(R.id.imgPOI);
        titreEtape = itemView.findViewById(R.id.titreEtape);
        descrEtape = itemView.findViewById(R.id.descrEtape);
        dureeEtape = itemView.findViewById(R.id.dureeEtape);
        distanceEtape = itemView.findViewById(R.id.distanceEtape);
        typeEtape = itemView.findViewById(R.id.typeEtape);
        detailEtape = itemView.findViewById(R.id.detailEtape);
        btnGeoloc = itemView.findViewById(R.id.btnGeoloc);
        fondImgTypeEtape = itemView.findViewById(R.id.fondImgTypeEtape);
        tirets = itemView.findViewById(R.id.tirets);
        linearDistanceEtape = itemView.findViewById(R.id.linearDistanceEtape);
        linearDureeEtape = itemView.findViewById(R.id.linearDureeEtape);
    }

    /**
     * The holder sets no listener on this button itself; the caller attaches one through this
     * getter.
     */
    public ImageView getBtnGeoloc() {
        return btnGeoloc;
    }

    /**
     * itemCount and position serve only to decide whether the dashed connector below the step is
     * drawn.
     */
    public void bind(EtapeParcours etape, int itemCount, int position){

        // Only the last row hides the connector: with itemCount 5, position 4 hides it and
        // positions 0 to 3 show it. The else branch is needed because a recycled holder may have
        // been the last row before.
        if(position == itemCount-1)
            tirets.setVisibility(View.GONE);
        else
            tirets.setVisibility(View.VISIBLE);

        // The title is prefixed with the step order, so ordre 3 and titre "Col" give "3. Col".
        titreEtape.setText(etape.getOrdre()+". "+etape.getTitre());
        descrEtape.setText(etape.getDescription());
        // Reset to visible on every bind because the non-poi branch can hide this view for an
        // earlier step.
        imgPOI.setVisibility(View.VISIBLE);

        // setting des info en fonction du type de l'étape
        if(etape.getType().equals("poi")){
            // Points of interest hide the duration, distance and type block. getType must be
            // non-null, or the equals call throws.
            detailEtape.setVisibility(View.GONE);
            // An empty image string means no photo is loaded, but in the poi branch imgPOI stays
            // visible, cleared of the image an earlier bind left.
            if(!etape.getImg().equals("")){
                Picasso.get()
                        .load(etape.getImg())
                        .into(imgPOI);
            }else{
                imgPOI.setImageDrawable(null);
            }
            // Every poi step gets the same type icon, and its icon background and title both use
            // the secondaire colour.
            Picasso.get()
                    .load(R.drawable.poi_parcours)
                    .into(imgTypeEtape);
            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.secondaire));
            titreEtape.setTextColor(context.getResources().getColor(R.color.secondaire));

        }else{
            // Non-poi steps show the detail block again, since a recycled holder may have hidden
            // it for a poi.
            detailEtape.setVisibility(View.VISIBLE);

            if(!etape.getImg().equals("")){
                Picasso.get()
                        .load(etape.getImg())
                        .into(imgPOI);
            }else{
                // Unlike the poi branch, an empty image here hides the photo view altogether
                // rather than clearing it.
                imgPOI.setVisibility(View.GONE);
            }
            // The duration text is set unconditionally; whether its row shows is decided after the
            // type branches.
            dureeEtape.setText(etape.getDuree());
            // The km suffix is appended to the raw string, so "2.5" gives "2.5km". A null distance
            // gives "nullkm", but the check at the end then hides that row.
            distanceEtape.setText(etape.getDistance()+"km");
            // The raw type is the default label; the piste and lift switches below overwrite it
            // with a localized one, and a type or level none of their cases match keeps this raw
            // text.
            typeEtape.setText(etape.getType());

            if(etape.getType().equals("piste")){
                Picasso.get()
                        .load(R.drawable.skieur)
                        .into(imgTypeEtape);

                // Each level maps to one colour for both icon background and title plus a
                // localized label: novice to facile, easy to moyenne, intermediate to difficile,
                // advanced to tresDifficile. A null level throws in the switch, whereas the text
                // "null" has its own case.
                switch (etape.getNiveau()){
                    case "novice":
                        fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.facile));
                        titreEtape.setTextColor(context.getResources().getColor(R.color.facile));
                        typeEtape.setText(context.getResources().getString(R.string.verteParcours));
                        break;
                    case "easy":
                        fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.moyenne));
                        titreEtape.setTextColor(context.getResources().getColor(R.color.moyenne));
                        typeEtape.setText(context.getResources().getString(R.string.bleueParcours));
                        break;
                    case "intermediate":
                        fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.difficile));
                        titreEtape.setTextColor(context.getResources().getColor(R.color.difficile));
                        typeEtape.setText(context.getResources().getString(R.string.rougeParcours));
                        break;
                    case "advanced":
                        fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.tresDifficile));
                        titreEtape.setTextColor(context.getResources().getColor(R.color.tresDifficile));
                        typeEtape.setText(context.getResources().getString(R.string.noireParcours));
                        break;
                    case "null":
                        fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                        titreEtape.setTextColor(context.getResources().getColor(R.color.policeColor));
                        typeEtape.setText(context.getResources().getString(R.string.noireParcours));
                        break;
                }
            }else{
                // Lift colours are set before the switch, so every non-piste, non-poi type gets
                // them, even one no case matches.
                titreEtape.setTextColor(context.getResources().getColor(R.color.secondaire));
                fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.secondaire));
                // Several type strings share one icon and label: mixed_lift with chair_lift,
                // cable_car with gondola, and the four surface-lift names plus robe_tow.
                switch (etape.getType()){
                    case "magic_carpet":
                        Picasso.get()
                                .load(R.drawable.tapis_roulant_parcours)
                                .into(imgTypeEtape);
                        typeEtape.setText(context.getResources().getString(R.string.tapisParcours));
                        break;
                    case "mixed_lift":
                    case "chair_lift":
                        Picasso.get()
                                .load(R.drawable.telesiege_parcours)
                                .into(imgTypeEtape);
                        typeEtape.setText(context.getResources().getString(R.string.telesiegeParcours));
                        break;
                    case "cable_car":
                    case "gondola":
                        Picasso.get()
                                .load(R.drawable.cabine_parcours)
                                .into(imgTypeEtape);
                        typeEtape.setText(context.getResources().getString(R.string.telecabineParcours));
                        break;
                    case "t-bar":
                    case "j-bar":
                    case "platter":
                    case "drag_lift":
                    case "robe_tow":
                        Picasso.get()
                                .load(R.drawable.teleski_parcours)
                                .into(imgTypeEtape);
                        typeEtape.setText(context.getResources().getString(R.string.teleskiParcours));
                        break;
                }
            }

        }

        // When the titreParcours colour resource differs from this literal colour, it replaces
        // whatever title colour the branches above chose; when they are equal, the branch colours
        // stay.
        if(Color.parseColor("#FFFF08")!=ContextCompat.getColor(context, R.color.titreParcours)){
            titreEtape.setTextColor(ContextCompat.getColor(context, R.color.titreParcours));
        }

        // The duration row hides for null, "00:00:00" or the text "null"; its text was already set
        // above and simply is not shown. Any other value shows it.
        if(etape.getDuree() == null || etape.getDuree().equals("00:00:00") || etape.getDuree().equals("null")){
            linearDureeEtape.setVisibility(View.GONE);
        }else{
            linearDureeEtape.setVisibility(View.VISIBLE);
        }

        // The distance row hides for null, "0" or the text "null"; any other string, such as
        // "0.0", keeps it visible.
        if(etape.getDistance() == null || etape.getDistance().equals("0") || etape.getDistance().equals("null")){
            linearDistanceEtape.setVisibility(View.GONE);
        }else{
            linearDistanceEtape.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the tapped view and its adapter position; nothing in this holder calls it.
     */
    public interface OnGeolocClickListener {

        void onGeolocClick(View v, int position);

    }

}
