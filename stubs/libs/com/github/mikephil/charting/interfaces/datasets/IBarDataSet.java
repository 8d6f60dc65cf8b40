/*
 * Stands in for IBarDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a data set of bars, as BarData holds them, with the colour laid over a selected bar.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    int getHighLightColor();

    /** The opacity (0 to 255) of the highlight colour. */
    int getHighLightAlpha();
}
