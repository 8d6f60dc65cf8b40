/*
 * Stands in for IAxisValueFormatter of MPAndroidChart (com.github.mikephil.charting), which no
 * registry here serves: turns a value of an axis into the text of its label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
