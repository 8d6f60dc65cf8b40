/*
 * Stands in for AxisBase of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: what both axes of a bar chart have, whether its labels, its line and its grid lines are
 * drawn, an optional fixed minimum, the formatter of its labels, and how many labels it may draw at
 * most and how far apart (in values) they must be at least.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    /** NaN while the minimum follows the data. */
    private float axisMinimum = Float.NaN;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    /** 0 until set: no limit. */
    private int labelCount = 0;
    private float granularity = 0f;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Fixes where the axis starts instead of following the data. */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** The fixed minimum, or the data's own minimum when none was set. */
    public float getAxisMinimum(float dataMinimum) {
        return Float.isNaN(axisMinimum) ? dataMinimum : axisMinimum;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** At most this many labels are drawn (at least 2). */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, count);
    }

    /** The most labels drawn, 0 for no limit. */
    public int getLabelCount() {
        return labelCount;
    }

    /** Two labels are at least this far apart, in values. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }
}
