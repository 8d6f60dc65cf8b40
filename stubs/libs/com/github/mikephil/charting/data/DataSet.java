/*
 * Stands in for DataSet of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a labelled list of entries with the colours they are drawn in, and whether and how their
 * values are written beside them.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private List<Integer> valueColors = new ArrayList<>();
    private float valueTextSize = 10f;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
        valueColors.add(Color.BLACK);
    }

    /** One colour for every entry. */
    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    /** The colours of the entries in order, the list kept as given. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** The value text colours of the entries in order, the list kept as given. */
    public void setValueTextColors(List<Integer> colors) {
        this.valueColors = colors;
    }

    @Override
    public void setValueTextColor(int color) {
        valueColors = new ArrayList<>();
        valueColors.add(color);
    }

    @Override
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public int getValueTextColor(int index) {
        return valueColors.get(index % valueColors.size());
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }
}
