/*
 * Stands in for BarDataSet of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a labelled list of bars with their colours, and the colour laid over a selected bar.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int highLightColor = Color.BLACK;
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    /** The opacity (0 to 255) of the colour laid over a selected bar. */
    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }
}
