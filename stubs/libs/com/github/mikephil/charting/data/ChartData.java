/*
 * Stands in for ChartData of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: the data sets a chart draws, with their common range and value text settings.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    private final List<T> dataSets;

    public ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** The entries of all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /** The value text size, in dp, of every data set. */
    public void setValueTextSize(float size) {
        for (T set : dataSets) {
            set.setValueTextSize(size);
        }
    }

    /** The value text colour of every data set. */
    public void setValueTextColor(int color) {
        for (T set : dataSets) {
            set.setValueTextColor(color);
        }
    }
}
