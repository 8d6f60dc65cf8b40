/*
 * Fills one recycled list cell with a route step: the constructor looks up every child view once
 * and keeps it in fields, and bind then rewrites text, colors, icons and visibility from an
 * EtapeParcours each time the cell is reused. bind first resets the rows that a previous step may
 * have hidden, then branches three ways: point-of-interest steps, "piste" steps colored by their
 * level, and lift steps picked by their type string. After the branches, the title color may be
 * overridden and the duration and distance rows hidden when their values are empty. getType and
 * getImg must not return null, because equals is called on them directly.
 */
package com.obrinia.parcoursliste.object;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obrinia.parcoursliste.R;

/**
 * Classe utilisée pour gérer les cells des étapes des parcours
 */
public class ParcoursViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cached child views, reused across binds; every bind rewrites their state because the same
     * holder shows different steps as the list scrolls.
     */
    private ImageView imgTypeEtape, imgPOI, btnGeoloc, fondImgTypeEtape, tirets;
    private TextView titreEtape, descrEtape, dureeEtape, distanceEtape, typeEtape;
    private LinearLayout detailEtape, linearDistanceEtape, linearDureeEtape;
    /**
     * Taken from the item view and used to resolve colors and strings inside bind.
     */
    private Context context;

    /**
     * Looks up all children once here so that bind, which runs on every scroll, does no
     * findViewById calls.
     */
    public ParcoursViewHolder(View itemView) {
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
     * Permet de récupérer l'image géolocalisation
     * @return une image
     */
    public ImageView getBtnGeoloc() {
        // Exposes the geolocation icon so code outside the holder can attach behavior to it; bind
        // never touches it.
        return btnGeoloc;
    }

    /**
     * Callback shape carrying the clicked view and the step's position in the list.
     */
    public interface OnGeolocClickListener{
        void onGeolocClick(View view, int position);
    }

    /**
     * Permet de définir les infos dans les étapes du parcours
     * @param etapeParcours classe étape
     * @param listSize taille de la liste des étapes
     * @param position de l'étape dans la liste
     */
    public void bind(EtapeParcours etapeParcours, int listSize, int position){

            // Pas de tirets après la dernière étape
            if(position == (listSize - 1))
                tirets.setVisibility(View.GONE);
            else
                tirets.setVisibility(View.VISIBLE);

            // Titre précédé de l'ordre de l'étape
            titreEtape.setText(etapeParcours.getOrdre()+". "+etapeParcours.getTitre());

            // The title line joins order and title, for example order 3 and title "Col" give "3.
            // Col"; for the last step, such as position 4 in a list of 5, the dashes are hidden.
            descrEtape.setText(etapeParcours.getDescription());
            // imgPOI and the rows below are made visible again on every bind so a recycled cell
            // that hid them can show them. Only non-POI steps without an image hide imgPOI below.
            imgPOI.setVisibility(View.VISIBLE);
            detailEtape.setVisibility(View.VISIBLE);
            linearDureeEtape.setVisibility(View.VISIBLE);
            linearDistanceEtape.setVisibility(View.VISIBLE);

            // Si le type de l'étape est un POI on ne remplit que certains éléments
            if(etapeParcours.getType().equals("poi")){
                // POI steps hide the whole detail row, so duration, distance and type texts are
                // not rewritten here and may still hold the values of an earlier step.
                detailEtape.setVisibility(View.GONE);
                // An empty image URL skips loading, so imgPOI stays visible and is cleared of the
                // image an earlier bind left.
                if(!etapeParcours.getImg().equals(""))
                    Picasso.get().load(etapeParcours.getImg()).into(imgPOI);
                else
                    imgPOI.setImageDrawable(null);
                // POI steps always get the poi icon, with the background and title both in the
                // secondaire color.
                Picasso.get().load(R.drawable.poi_parcours).into(imgTypeEtape);
                fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.secondaire));
                titreEtape.setTextColor(context.getResources().getColor(R.color.secondaire));
            }
            else{
                // Pour ne garder que les images non vides
                if(!etapeParcours.getImg().equals(""))
                    Picasso.get().load(etapeParcours.getImg()).into(imgPOI);
                else
                    imgPOI.setVisibility(View.GONE);

                // Distance gets a "km" suffix, so "12.5" shows as "12.5km"; the raw type is
                // written first and replaced below only for recognized values.
                dureeEtape.setText(etapeParcours.getDuree());
                distanceEtape.setText(etapeParcours.getDistance()+"km");
                typeEtape.setText(etapeParcours.getType());

                // Ski runs take their color and label from the level string; levels not listed
                // reach default and keep the colors and raw type text already on the cell.
                if(etapeParcours.getType().equals("piste")){
                    Picasso.get().load(R.drawable.skieur).into(imgTypeEtape);
                    switch (etapeParcours.getNiveau()){
                        // Facile
                        case "novice":
                            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.facile));
                            titreEtape.setTextColor(context.getResources().getColor(R.color.facile));
                            typeEtape.setText(context.getResources().getString(R.string.verteParcours));
                            break;
                        // Modéré
                        case "intermediate":
                            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.difficile));
                            titreEtape.setTextColor(context.getResources().getColor(R.color.difficile));
                            typeEtape.setText(context.getResources().getString(R.string.rougeParcours));
                            break;
                        // Difficile
                        case "advanced":
                            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.tresDifficile));
                            titreEtape.setTextColor(context.getResources().getColor(R.color.tresDifficile));
                            typeEtape.setText(context.getResources().getString(R.string.noireParcours));
                            break;
                        // Moyen
                        case "easy":
                            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.moyenne));
                            titreEtape.setTextColor(context.getResources().getColor(R.color.moyenne));
                            typeEtape.setText(context.getResources().getString(R.string.bleueParcours));
                            break;
                        // Matches the literal text "null" from the step data, not a null
                        // reference, and falls back to a white background with the policeColor
                        // title.
                        case "null":
                            fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
                            titreEtape.setTextColor(context.getResources().getColor(R.color.policeColor));
                            typeEtape.setText(context.getResources().getString(R.string.noireParcours));
                            break;
                        default:
                            break;
                    }
                }
                else{
                    // Every non-piste type shares the secondaire color, set before the switch so
                    // it applies even to types with no matching case.
                    titreEtape.setTextColor(context.getResources().getColor(R.color.secondaire));
                    fondImgTypeEtape.setBackgroundColor(context.getResources().getColor(R.color.secondaire));
                    switch (etapeParcours.getType()){
                        // Adjacent case labels share one branch, so both lift types show the
                        // chairlift icon and label.
                        case "chair_lift":
                        case "mixed_lift":
                            Picasso.get().load(R.drawable.telesiege_parcours).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.telesiegeParcours));
                            break;
                        case "magic_carpet":
                            Picasso.get().load(R.drawable.tapis_roulant_parcours).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.tapisParcours));
                            break;
                        case "platter":
                        case "drag_lift":
                        case "t-bar":
                        case "j-bar":
                        case "rope_tow":
                            Picasso.get().load(R.drawable.teleski_parcours).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.teleskiParcours));
                            break;
                        case "gondola":
                            Picasso.get().load(R.drawable.cabine_parcours).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.telecabineParcours));
                            break;
                        case "funicular":
                            Picasso.get().load(R.drawable.ic_picto_funi).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.funicularParcours));
                            break;
                        case "cable_car":
                            Picasso.get().load(R.drawable.ic_picto_tph).into(imgTypeEtape);
                            typeEtape.setText(context.getResources().getString(R.string.telepheriqueParcours));
                            break;
                    }
                }
            }
            // Compares the titreParcours resource color with the parsed literal; when they differ,
            // that resource color replaces whatever title color the branches above chose.
            if(Color.parseColor("#FFFF08") != ContextCompat.getColor(context, R.color.titreParcours))
                titreEtape.setTextColor(ContextCompat.getColor(context, R.color.titreParcours));
            // Runs after the visibility reset, so a step with a null, "00:00:00" or "null"
            // duration hides the row only for this bind.
            if(etapeParcours.getDuree() == null || etapeParcours.getDuree().equals("00:00:00") || etapeParcours.getDuree().equals("null"))
                linearDureeEtape.setVisibility(View.GONE);
            // Distance "0", "null" or null hides the distance row; "0.0" does not match and still
            // shows as "0.0km".
            if(etapeParcours.getDistance() == null || etapeParcours.getDistance().equals("0") || etapeParcours.getDistance().equals("null"))
                linearDistanceEtape.setVisibility(View.GONE);
        }
}
