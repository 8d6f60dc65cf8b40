/*
 * Stands in for YAxis of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a value axis on one side of a bar chart, with labels at five even steps of its range, drawn
 * beside the plot or inside it, and an optional line at zero.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private boolean drawZeroLine = false;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
