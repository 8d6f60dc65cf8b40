/*
 * Backs a text field's suggestion drop-down with points. The constructor makes two private copies:
 * the full list and the currently matching subset. The filter is built on first use; it reads the
 * full list and swaps its matches into the subset, which getCount, getItem and getView serve.
 * Matching is a case-insensitive substring test on the point's name, and a picked row puts that
 * name into the field.
 */
package com.obrinia.itineraire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.itineraire.R;
import com.obrinia.itineraire.objects.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestions of a route field: the points whose name contains the typed text (all of them for an
 * empty text), each row with the point's icon and name.
 */
public class PointAdapter extends ArrayAdapter<Point> {

    private final List<Point> points;
    private final List<Point> shown;
    private final int resource;
    private Filter filter;

    public PointAdapter(Context context, int resource, ArrayList<Point> points) {
        // No list is handed to the superclass, so its own storage stays empty; getCount and
        // getItem are overridden to read the shown list instead.
        super(context, resource);
        this.resource = resource;
        // Both lists are copies, so later changes to the caller's list don't alter the
        // suggestions.
        this.points = new ArrayList<>(points);
        this.shown = new ArrayList<>(points);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Point getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; its icon and its name are both set below, so nothing
        // of the previous point remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Point point = getItem(position);
        ((ImageView) row.findViewById(R.id.imgPoint)).setImageResource(point.getIcon());
        ((TextView) row.findViewById(R.id.nomPoint)).setText(point.getNom());
        return row;
    }

    @Override
    public Filter getFilter() {
        // The filter is built once and kept, so every keystroke reuses the same one.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The typed text is trimmed and lowercased with the root locale, the same way
                    // as the names below, so "  Col " becomes "col" and matches "Petit Col". A
                    // null or blank constraint gives an empty text, which every name contains, so
                    // every point is shown.
                    String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                    List<Point> found = new ArrayList<>();
                    for (Point point : points) {
                        if (point.getNom().toLowerCase(Locale.ROOT).contains(typed)) {
                            found.add(point);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This replaces the shown subset in place and tells the list to redraw with
                    // the new count.
                    shown.clear();
                    shown.addAll((List<Point>) results.values);
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // This name is the text the field receives when a suggestion is picked.
                    return ((Point) resultValue).getNom();
                }
            };
        }
        return filter;
    }
}
