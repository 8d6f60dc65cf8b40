/*
 * Stands in for Legend of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: the row under a chart naming each data set beside its colour, drawn while enabled.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
