/*
 * Stands in for AxisBase of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: what both axes of a bar chart have, whether its labels, its line and its grid lines are
 * drawn, an optional fixed minimum, and the formatter of its labels.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    /** NaN while the minimum follows the data. */
    private float axisMinimum = Float.NaN;
    private final ValueFormatter valueFormatter = new ValueFormatter() {
    };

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

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
