/*
 * Stands in for Description of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a short text drawn in the bottom right corner of a chart while enabled; none until a text
 * is given.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
