/*
 * Stands in for IDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: what a chart reads of any data set to draw it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour of the entry at index; the colours repeat when there are fewer than entries. */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    ValueFormatter getValueFormatter();

    /** The colour of the value text of the entry at index, repeating like the colours. */
    int getValueTextColor(int index);

    /** The size of the value text in dp. */
    float getValueTextSize();

    void setValueTextColor(int color);

    void setValueTextSize(float size);
}
