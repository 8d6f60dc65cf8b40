/*
 * Stands in for YAxis of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a value axis on one side of a bar chart, with labels at five even steps of its range and
 * an optional line at zero.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
