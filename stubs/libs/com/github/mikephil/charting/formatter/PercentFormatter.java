/*
 * Stands in for PercentFormatter of MPAndroidChart (com.github.mikephil.charting), which no registry
 * here serves: writes a value as a percentage, with at most one decimal ("50%", "33.3%").
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return new DecimalFormat("0.#").format(value) + "%";
    }
}
