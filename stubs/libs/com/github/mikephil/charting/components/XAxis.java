/*
 * Stands in for XAxis of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: the axis along the bars' x values, labelled at each bar, on top or at the bottom of the
 * chart, and kept from running past the chart's sides if asked.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping = false;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Moves the first and last labels inwards when they would run past the chart's sides. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
