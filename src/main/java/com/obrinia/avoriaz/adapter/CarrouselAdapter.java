package com.obrinia.avoriaz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinia.avoriaz.R;
import com.obrinia.avoriaz.objects.ElementCarrousel;

import java.util.List;

/**
 * The covers of the home screen's carousel, one per entry: the entry's image with its title and
 * description. It reads the list it was given, so entries added to that list later are shown too.
 */
public class CarrouselAdapter extends BaseAdapter {

    private final List<ElementCarrousel> elements;
    private final LayoutInflater inflater;

    public CarrouselAdapter(List<ElementCarrousel> elements, Context context) {
        this.elements = elements;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public ElementCarrousel getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cover = convertView != null ? convertView : inflater.inflate(R.layout.item_carrousel, parent, false);
        ElementCarrousel element = elements.get(position);
        ((ImageView) cover.findViewById(R.id.imageCarrousel)).setImageResource(element.getImage());
        ((TextView) cover.findViewById(R.id.titleCarrousel)).setText(element.getTitle());
        ((TextView) cover.findViewById(R.id.descriptionCarrousel)).setText(element.getDescription());
        return cover;
    }
}
