/*
 * Fills a RecyclerView with weather rows, where each position pairs a morning record and an
 * afternoon record taken from two parallel lists. onCreateViewHolder inflates meteo_row. The
 * ViewHolder constructor looks up the row's views and stores the row's Context in the adapter's
 * shared context field, which every bind and click handler reads afterwards. onBindViewHolder
 * shows the morning record and then attaches listeners to the morning and afternoon blocks, which
 * rewrite the same views from the chosen list. Values arrive as strings: the text "null" (and for
 * some fields "0") is shown as unknown, and coded values select icons and labels. A day value of
 * DEMAIN hides the detail grid and the avalanche block.
 */
package com.obrinia.meteoliste.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.meteoliste.R;
import com.obrinia.meteoliste.object.Meteo;

import java.util.List;

public class MeteoAdapter extends RecyclerView.Adapter<MeteoAdapter.ViewHolder> {
    /**
     * Holds no value until the first ViewHolder is constructed, because only the ViewHolder
     * constructor assigns it; onBindViewHolder and both click listeners dereference it, so they
     * rely on a holder having been created first, which RecyclerView does before any bind.
     */
    private Context context;

    public interface AdapterListener {
    }

    /**
     * Morning records, one per row. This list alone sets the item count, and its index is also the
     * index into the afternoon list.
     */
    private List<Meteo> meteoListMatin;
    /**
     * Afternoon records, read only inside the afternoon click handler with the same position, so
     * it needs an entry for every index of the morning list; a shorter list makes get(position)
     * throw IndexOutOfBoundsException when that block is tapped.
     */
    private List<Meteo> meteoListAprem;
    /**
     * Compared with the literal DEMAIN at the end of every bind to decide whether the detail and
     * avalanche sections are hidden for all rows.
     */
    private String jour;

    /**
     * Keeps the given list references and reads them at bind or tap time, so the adapter uses
     * whatever the lists contain when RecyclerView asks for a row.
     */
    public MeteoAdapter(List<Meteo> matin, List<Meteo> aprem, String jour) {
        Log.d("MeteoHome", "MeteoAdapter");

        this.meteoListMatin = matin;
        this.meteoListAprem = aprem;
        this.jour = jour;
    }

    @Override
    public MeteoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This local shadows the context field, so nothing here assigns the field; that happens in
        // the ViewHolder constructor called below.
        Context context = parent.getContext();
        // Passing parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it, which RecyclerView requires since it attaches
        // rows itself.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View rowView = inflater.inflate(R.layout.meteo_row, parent, false);

        // Return a new holder instance
        MeteoAdapter.ViewHolder viewHolder = new MeteoAdapter.ViewHolder(rowView);
        return viewHolder;
    }

    /**
     * Writes the morning record for this position into every view, resets the selection
     * backgrounds, and installs fresh listeners on both blocks. The listeners capture this
     * position, and each bind replaces the previous ones, so a recycled holder always responds
     * with the record it was last bound to.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        sendListeByTime(position);
        // A recycled holder may have its afternoon block selected; a bind shows the morning.
        holder.matin.setBackgroundResource(R.drawable.bg_rounded_meteo_matin_selec);
        holder.aprem.setBackgroundResource(R.drawable.bg_rounded_meteo_aprem_noselec);

        // Each getter result is used directly with equals or switch, so every field must be a
        // non-null String; a null would throw NullPointerException, while the text "null" is the
        // value treated as missing.
        holder.zone.setText(meteoListMatin.get(position).getZone());

        // The temperature is shown with a unit suffix unless it is the text "null": for example
        // "12" becomes "12 °C", and "null" becomes the notKnown resource string.
        if (!meteoListMatin.get(position).getTemp().equals("null")) {
            holder.temp.setText(meteoListMatin.get(position).getTemp() + " °C");
        } else {
            holder.temp.setText(context.getResources().getString(R.string.notKnown));
        }
        // Wind speed follows the same rule with a km/h suffix, so "25" is shown as "25 km/h".
        if (!meteoListMatin.get(position).getVent().equals("null")) {
            holder.vent.setText(meteoListMatin.get(position).getVent() + " km/h");
        } else {
            holder.vent.setText(context.getResources().getString(R.string.notKnown));
        }
        // Eight compass codes each select an arrow drawable (the west codes are spelled with O).
        // Any other code, including "null", matches no case and sets nothing, so a recycled holder
        // keeps the arrow it showed before.
        switch (meteoListMatin.get(position).getVentDirection()) {
            case "N" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_n));
                break;
            case "NE" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_ne));
                break;
            case "E" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_e));
                break;
            case "SE" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_se));
                break;
            case "S" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_s));
                break;
            case "SO" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_so));
                break;
            case "O" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_o));
                break;
            case "NO" :
                holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_no));
                break;
        }
        // Weather codes "1" to "7" set both the icon and its label together; for example "4" shows
        // meteo_pluie with the pluie string. Any other value, including "null", falls to the
        // default, which shows the indefinite icon and label, so this pair of views is always
        // overwritten.
        switch (meteoListMatin.get(position).getMeteo()) {
            case "1" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_soleil));
                holder.meteoTemps.setText(context.getString(R.string.ensoleille));
                break;
            case "2" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_nuageux));
                holder.meteoTemps.setText(context.getString(R.string.nuageux));
                break;
            case "3" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_couvert));
                holder.meteoTemps.setText(context.getString(R.string.couvert));
                break;
            case "4" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_pluie));
                holder.meteoTemps.setText(context.getString(R.string.pluie));
                break;
            case "5" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_neige));
                holder.meteoTemps.setText(context.getString(R.string.neige));
                break;
            case "6" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_orage));
                holder.meteoTemps.setText(context.getString(R.string.tempete));
                break;
            case "7" :
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_grele));
                holder.meteoTemps.setText(context.getString(R.string.grele));
                break;
            default:
                holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_indefinie));
                holder.meteoTemps.setText(context.getString(R.string.indefinie));
                break;
        }
        // Felt temperature uses the same "null" check and °C suffix as the temperature above.
        if (!meteoListMatin.get(position).getTempRessentie().equals("null")) {
            holder.tempRessentie.setText(meteoListMatin.get(position).getTempRessentie() + " °C");
        } else {
            holder.tempRessentie.setText(context.getResources().getString(R.string.notKnown));
        }

        // For the isotherm, both "null" and "0" count as unknown. A value such as "2400" is shown
        // as "2400m" without a space.
        if (!meteoListMatin.get(position).getIsotherme().equals("null") && !meteoListMatin.get(position).getIsotherme().equals("0")) {
            holder.isotherme.setText(meteoListMatin.get(position).getIsotherme() + "m");
        } else {
            holder.isotherme.setText(context.getResources().getString(R.string.notKnown));
        }

        // Both "null" and "0" hide the avalanche icon and show the notKnown text. This is the only
        // place that sets the level text VISIBLE; the switch below changes the text but not its
        // visibility.
        if (meteoListMatin.get(position).getAvalanche().equals("null") ||
            meteoListMatin.get(position).getAvalanche().equals("0")) {
            holder.avalanche.setVisibility(View.GONE);
            holder.niveauAvalanche.setText(context.getString(R.string.notKnown));
            holder.niveauAvalanche.setVisibility(View.VISIBLE);
        }
        // Levels "1" to "5" set the matching icon, make it visible and write the level over five;
        // for example "3" gives avalanche3 and "3/5". A value matched by neither this switch nor
        // the check above changes nothing, so the holder keeps its previous avalanche icon and
        // text.
        switch (meteoListMatin.get(position).getAvalanche()) {
            case "1" :
                holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche1));
                holder.avalanche.setVisibility(View.VISIBLE);
                holder.niveauAvalanche.setText("1/5");
                break;
            case "2" :
                holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche2));
                holder.avalanche.setVisibility(View.VISIBLE);
                holder.niveauAvalanche.setText("2/5");
                break;
            case "3" :
                holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche3));
                holder.avalanche.setVisibility(View.VISIBLE);
                holder.niveauAvalanche.setText("3/5");
                break;
            case "4" :
                holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche4));
                holder.avalanche.setVisibility(View.VISIBLE);
                holder.niveauAvalanche.setText("4/5");
                break;
            case "5" :
                holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche5));
                holder.avalanche.setVisibility(View.VISIBLE);
                holder.niveauAvalanche.setText("5/5");
                break;
        }

        // Tapping the afternoon block repaints the whole row from meteoListAprem at the captured
        // position. The record is fetched on each tap, so it reflects the list contents at that
        // moment rather than at bind time.
        holder.aprem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the two block backgrounds to mark the afternoon as selected, the reverse
                // of what a bind sets.
                holder.aprem.setBackgroundResource(R.drawable.bg_rounded_meteo_aprem_selec);
                holder.matin.setBackgroundResource(R.drawable.bg_rounded_meteo_matin_noselec);

                // The afternoon branch below mirrors the bind step by step with the afternoon
                // record, so any rule changed in the bind has to be changed here and in the
                // morning handler as well to keep the views consistent.
                holder.zone.setText(meteoListAprem.get(position).getZone());

                if (!meteoListAprem.get(position).getTemp().equals("null")) {
                    holder.temp.setText(meteoListAprem.get(position).getTemp() + " °C");
                } else {
                    holder.temp.setText(context.getResources().getString(R.string.notKnown));
                }
                if (!meteoListAprem.get(position).getVent().equals("null")) {
                    holder.vent.setText(meteoListAprem.get(position).getVent() + " km/h");
                } else {
                    holder.vent.setText(context.getResources().getString(R.string.notKnown));
                }
                // As in the bind, an unmatched direction code leaves the arrow currently shown,
                // which here may be the morning arrow.
                switch (meteoListAprem.get(position).getVentDirection()) {
                    case "N" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_n));
                        break;
                    case "NE" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_ne));
                        break;
                    case "E" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_e));
                        break;
                    case "SE" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_se));
                        break;
                    case "S" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_s));
                        break;
                    case "SO" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_so));
                        break;
                    case "O" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_o));
                        break;
                    case "NO" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_no));
                        break;
                }
                // The default case means the weather icon and label are always replaced when
                // switching to the afternoon, even for unknown codes.
                switch (meteoListAprem.get(position).getMeteo()) {
                    case "1" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_soleil));
                        holder.meteoTemps.setText(context.getString(R.string.ensoleille));
                        break;
                    case "2" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_nuageux));
                        holder.meteoTemps.setText(context.getString(R.string.nuageux));
                        break;
                    case "3" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_couvert));
                        holder.meteoTemps.setText(context.getString(R.string.couvert));
                        break;
                    case "4" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_pluie));
                        holder.meteoTemps.setText(context.getString(R.string.pluie));
                        break;
                    case "5" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_neige));
                        holder.meteoTemps.setText(context.getString(R.string.neige));
                        break;
                    case "6" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_orage));
                        holder.meteoTemps.setText(context.getString(R.string.tempete));
                        break;
                    case "7" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_grele));
                        holder.meteoTemps.setText(context.getString(R.string.grele));
                        break;
                    default:
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_indefinie));
                        holder.meteoTemps.setText(context.getString(R.string.indefinie));
                        break;
                }
                if (!meteoListAprem.get(position).getTempRessentie().equals("null")) {
                    holder.tempRessentie.setText(meteoListAprem.get(position).getTempRessentie() + " °C");
                } else {
                    holder.tempRessentie.setText(context.getResources().getString(R.string.notKnown));
                }

                if (!meteoListAprem.get(position).getIsotherme().equals("null") && !meteoListAprem.get(position).getIsotherme().equals("0")) {
                    holder.isotherme.setText(meteoListAprem.get(position).getIsotherme() + "m");
                } else {
                    holder.isotherme.setText(context.getResources().getString(R.string.notKnown));
                }
                // An unknown afternoon level hides the icon; a known one sets the icon and text,
                // but leaves the text's visibility as the bind or earlier taps left it.
                if (meteoListAprem.get(position).getAvalanche().equals("null") ||
                    meteoListAprem.get(position).getAvalanche().equals("0")) {
                    holder.avalanche.setVisibility(View.GONE);
                    holder.niveauAvalanche.setText(context.getString(R.string.notKnown));
                    holder.niveauAvalanche.setVisibility(View.VISIBLE);
                }
                // Switching between morning and afternoon can move the icon from gone to visible
                // and back, because each branch sets the icon's visibility explicitly.
                switch (meteoListAprem.get(position).getAvalanche()) {
                    case "1" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche1));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("1/5");
                        break;
                    case "2" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche2));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("2/5");
                        break;
                    case "3" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche3));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("3/5");
                        break;
                    case "4" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche4));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("4/5");
                        break;
                    case "5" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche5));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("5/5");
                        break;
                }
            }
        });

        // Tapping the morning block restores the morning record, so the row returns to the values
        // shown after the bind.
        holder.matin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the selection backgrounds to the state a bind sets, with the morning
                // block marked selected.
                holder.matin.setBackgroundResource(R.drawable.bg_rounded_meteo_matin_selec);
                holder.aprem.setBackgroundResource(R.drawable.bg_rounded_meteo_aprem_noselec);

                holder.zone.setText(meteoListMatin.get(position).getZone());

                if (!meteoListMatin.get(position).getTemp().equals("null")) {
                    holder.temp.setText(meteoListMatin.get(position).getTemp() + " °C");
                } else {
                    // When temperature is "null", this handler writes the literal NC, while the
                    // bind and the afternoon handler write the notKnown resource string.
                    holder.temp.setText("NC");
                }
                if (!meteoListMatin.get(position).getVent().equals("null")) {
                    holder.vent.setText(meteoListMatin.get(position).getVent() + " km/h");
                } else {
                    // Wind speed "null" also shows the literal NC here instead of the notKnown
                    // resource string.
                    holder.vent.setText("NC");
                }
                switch (meteoListMatin.get(position).getVentDirection()) {
                    case "N" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_n));
                        break;
                    case "NE" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_ne));
                        break;
                    case "E" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_e));
                        break;
                    case "SE" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_se));
                        break;
                    case "S" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_s));
                        break;
                    case "SO" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_so));
                        break;
                    case "O" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_o));
                        break;
                    case "NO" :
                        holder.directionVent.setImageDrawable(context.getResources().getDrawable(R.drawable.fleche_no));
                        break;
                }
                switch (meteoListMatin.get(position).getMeteo()) {
                    case "1" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_soleil));
                        holder.meteoTemps.setText(context.getString(R.string.ensoleille));
                        break;
                    case "2" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_nuageux));
                        holder.meteoTemps.setText(context.getString(R.string.nuageux));
                        break;
                    case "3" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_couvert));
                        holder.meteoTemps.setText(context.getString(R.string.couvert));
                        break;
                    case "4" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_pluie));
                        holder.meteoTemps.setText(context.getString(R.string.pluie));
                        break;
                    case "5" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_neige));
                        holder.meteoTemps.setText(context.getString(R.string.neige));
                        break;
                    case "6" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_orage));
                        holder.meteoTemps.setText(context.getString(R.string.tempete));
                        break;
                    case "7" :
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_grele));
                        holder.meteoTemps.setText(context.getString(R.string.grele));
                        break;
                    default:
                        holder.meteo.setImageDrawable(context.getResources().getDrawable(R.drawable.meteo_indefinie));
                        holder.meteoTemps.setText(context.getString(R.string.indefinie));
                        break;
                }
                // From the felt temperature onward, unknown values go back to using the notKnown
                // resource, as in the bind.
                if (!meteoListMatin.get(position).getTempRessentie().equals("null")) {
                    holder.tempRessentie.setText(meteoListMatin.get(position).getTempRessentie() + " °C");
                } else {
                    holder.tempRessentie.setText(context.getResources().getString(R.string.notKnown));
                }

                if (!meteoListMatin.get(position).getIsotherme().equals("null") && !meteoListMatin.get(position).getIsotherme().equals("0")) {
                    holder.isotherme.setText(meteoListMatin.get(position).getIsotherme() + "m");
                } else {
                    holder.isotherme.setText(context.getResources().getString(R.string.notKnown));
                }
                // The same hide-and-show rule as the bind is applied to the morning avalanche
                // level.
                if (meteoListMatin.get(position).getAvalanche().equals("null") ||
                    meteoListMatin.get(position).getAvalanche().equals("0")) {
                    holder.avalanche.setVisibility(View.GONE);
                    holder.niveauAvalanche.setText(context.getString(R.string.notKnown));
                    holder.niveauAvalanche.setVisibility(View.VISIBLE);
                }
                switch (meteoListMatin.get(position).getAvalanche()) {
                    case "1" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche1));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("1/5");
                        break;
                    case "2" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche2));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("2/5");
                        break;
                    case "3" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche3));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("3/5");
                        break;
                    case "4" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche4));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("4/5");
                        break;
                    case "5" :
                        holder.avalanche.setImageDrawable(context.getResources().getDrawable(R.drawable.avalanche5));
                        holder.avalanche.setVisibility(View.VISIBLE);
                        holder.niveauAvalanche.setText("5/5");
                        break;
                }
            }
        });


        // The day value is fixed for the adapter's lifetime, so every row hides the same sections.
        // Because nothing sets these sections back to VISIBLE, that holds only while each holder
        // stays with this one adapter.
        if (jour.equals("DEMAIN")) {
            holder.gridInfos.setVisibility(View.GONE);
            holder.blocAvalanche.setVisibility(View.GONE);
        }
    }

    private void sendListeByTime(int position) {
    }

    /**
     * The row count comes from the morning list only; the afternoon list is not consulted.
     */
    @Override
    public int getItemCount() {
        return meteoListMatin.size();
    }

    /**
     * An inner (non-static) class, so its constructor can write the enclosing adapter's context
     * field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView zone;
        private TextView temp;
        private TextView meteoTemps;
        private TextView tempRessentie;
        private TextView vent;
        private ImageView directionVent;
        private ImageView meteo;
        private TextView isotherme;
        private ImageView avalanche;
        private TextView niveauAvalanche;
        private GridLayout gridInfos;
        private LinearLayout blocAvalanche;
        private LinearLayout matin;
        private LinearLayout aprem;


        /**
         * Looks up each view once per holder, so binds and taps only set values on these
         * references; the ids must exist in meteo_row or the fields stay null.
         */
        ViewHolder(View itemView) {
            super(itemView);
            // Every new holder overwrites the adapter-wide context with its own row's context, and
            // later binds and taps on any row use whichever value was written last.
            context = itemView.getContext();

            zone = itemView.findViewById(R.id.titre);
            temp = itemView.findViewById(R.id.temp);
            meteoTemps = itemView.findViewById(R.id.meteoTemps);
            tempRessentie = itemView.findViewById(R.id.tempRessentie);
            vent = itemView.findViewById(R.id.vent);
            directionVent = itemView.findViewById(R.id.directionVent);
            meteo = itemView.findViewById(R.id.meteo);
            isotherme = itemView.findViewById(R.id.isotherme);
            avalanche = itemView.findViewById(R.id.avalanche);
            niveauAvalanche = itemView.findViewById(R.id.niveauAvalanche);
            gridInfos = itemView.findViewById(R.id.gridInfos);
            blocAvalanche = itemView.findViewById(R.id.blocAvalanche);
            // These two blocks act as the morning and afternoon switches: their backgrounds show
            // which one is selected, and their click listeners are replaced on every bind.
            matin = itemView.findViewById(R.id.matin);
            aprem = itemView.findViewById(R.id.aprem);
        }
    }
}
