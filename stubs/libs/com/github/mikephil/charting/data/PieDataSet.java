/*
 * Stands in for PieDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: the slices of a pie in order, with their colours and the gap left between them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    /** The gap between two slices at the pie's rim, in dp. */
    private float sliceSpace = 0f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /** The gap between two slices at the pie's rim, in dp, from 0 to 20. */
    public void setSliceSpace(float space) {
        this.sliceSpace = Math.max(0f, Math.min(20f, space));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** The sum of the slices' values. */
    public float getYValueSum() {
        float sum = 0;
        for (int i = 0; i < getEntryCount(); i++) {
            sum += getEntryForIndex(i).getValue();
        }
        return sum;
    }
}
