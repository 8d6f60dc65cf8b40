/*
 * Stands in for ValueFormatter of MPAndroidChart (com.github.mikephil.charting), which no registry
 * here serves: turns a value into the text a chart writes, for a bar's value and, through the form
 * with the axis, for an axis label. By default a whole number is written without decimals and any
 * other with one.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public abstract class ValueFormatter {

    /** The text of a value written beside the data. */
    public String getFormattedValue(float value) {
        return new DecimalFormat("0.#").format(value);
    }

    /** The text of a label of the given axis. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
