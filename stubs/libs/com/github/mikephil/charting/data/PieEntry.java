/*
 * Stands in for PieEntry of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: one slice of a pie, its value and an object the caller attaches to it.
 */
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final Object data;

    public PieEntry(float value, Object data) {
        super(0f, value);
        this.data = data;
    }

    public float getValue() {
        return getY();
    }

    public Object getData() {
        return data;
    }
}
