/*
 * Stands in for PieChart of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a plain View drawing the entries of its data set as slices, clockwise from the top, each in
 * its colour and as wide as its share of the sum, with the set's gap between slices. Slices are a ring
 * around a hole of half the radius (drawn in the hole colour, with a pale circle around it when the
 * transparent circle is wider) that holds the centre text. Values are written on the slices in their
 * own colours, as percentages of the sum when asked. A tap on a slice selects it and pushes it out;
 * a tap in the hole or outside the pie selects none. It doesn't rotate, so that setting is only kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {

    /** The first slice starts at the top: angles run clockwise from 3 o'clock. */
    private static final float START_ANGLE = 270f;
    /** How far a selected slice is pushed out, in dp. */
    private static final float SELECTION_SHIFT = 8f;

    private boolean rotationEnabled = true;
    private boolean usePercentValues = false;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private int holeColor = Color.WHITE;
    private String centerText = "";
    private int centerTextColor = Color.BLACK;
    private float centerTextSize = 12f;
    /** Where the pie was last drawn, for taps. */
    private float centreX, centreY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** Writes each value as its percentage of the sum. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    /** The radius of the pale circle around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
        invalidate();
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    public void setCenterText(String text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
        invalidate();
    }

    /** The size of the centre text in dp. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
        invalidate();
    }

    /** The angle each slice spans, in degrees, in entry order. */
    private float[] sweeps(PieDataSet set) {
        float sum = set.getYValueSum();
        float[] sweeps = new float[set.getEntryCount()];
        for (int i = 0; i < sweeps.length; i++) {
            sweeps[i] = sum > 0 ? set.getEntryForIndex(i).getValue() / sum * 360f : 0f;
        }
        return sweeps;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = data.getDataSet();
        float shift = dp(SELECTION_SHIFT);
        centreX = area.centerX();
        centreY = area.centerY();
        radius = Math.min(area.width(), area.height()) / 2 - shift;
        if (radius <= 0) {
            return;
        }
        float hole = radius * holeRadiusPercent / 100f;
        float[] sweeps = sweeps(set);
        int slices = 0;
        for (float sweep : sweeps) {
            slices += sweep > 0 ? 1 : 0;
        }
        // The gap between slices, as an angle at the rim.
        float gap = slices > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

        // A ring is one thick arc through the middle of the ring; without a hole, a filled wedge.
        Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
        float arcRadius = hole > 0 ? (radius + hole) / 2 : radius;
        if (hole > 0) {
            slice.setStyle(Paint.Style.STROKE);
            slice.setStrokeWidth(radius - hole);
        }
        float angle = START_ANGLE;
        for (int i = 0; i < sweeps.length; i++) {
            float drawn = sweeps[i] - gap;
            if (sweeps[i] > 0 && drawn > 0) {
                float x = centreX, y = centreY;
                if (highlighted != null && (int) highlighted.getX() == i) {
                    double middle = Math.toRadians(angle + sweeps[i] / 2);
                    x += (float) Math.cos(middle) * shift;
                    y += (float) Math.sin(middle) * shift;
                }
                slice.setColor(set.getColor(i));
                canvas.drawArc(new RectF(x - arcRadius, y - arcRadius, x + arcRadius, y + arcRadius),
                        angle + gap / 2, drawn, hole <= 0, slice);
            }
            angle += sweeps[i];
        }

        if (hole > 0) {
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            float circle = radius * transparentCircleRadiusPercent / 100f;
            if (circle > hole) {
                fill.setColor(Color.WHITE);
                fill.setAlpha(100);
                fill.setStyle(Paint.Style.STROKE);
                fill.setStrokeWidth(circle - hole);
                canvas.drawCircle(centreX, centreY, (circle + hole) / 2, fill);
            }
            if (Color.alpha(holeColor) > 0) {
                fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                fill.setColor(holeColor);
                canvas.drawCircle(centreX, centreY, hole, fill);
            }
        }

        if (set.isDrawValuesEnabled()) {
            Paint text = textPaint(Color.BLACK, set.getValueTextSize());
            text.setTextAlign(Paint.Align.CENTER);
            float sum = set.getYValueSum();
            angle = START_ANGLE;
            for (int i = 0; i < sweeps.length; i++) {
                if (sweeps[i] > 0) {
                    float value = set.getEntryForIndex(i).getValue();
                    double middle = Math.toRadians(angle + sweeps[i] / 2);
                    text.setColor(set.getValueTextColor(i));
                    canvas.drawText(set.getValueFormatter().getFormattedValue(usePercentValues ? value / sum * 100f : value),
                            centreX + (float) Math.cos(middle) * arcRadius * (hole > 0 ? 1f : 0.7f),
                            centreY + (float) Math.sin(middle) * arcRadius * (hole > 0 ? 1f : 0.7f) + text.getTextSize() / 3, text);
                }
                angle += sweeps[i];
            }
        }

        if (!centerText.isEmpty()) {
            Paint text = textPaint(centerTextColor, centerTextSize);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, centreX, centreY + text.getTextSize() / 3, text);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        double distance = Math.hypot(x - centreX, y - centreY);
        if (radius <= 0 || distance > radius || distance < radius * holeRadiusPercent / 100f) {
            return null;
        }
        // The tap's angle clockwise from the first slice's start.
        float angle = (float) ((Math.toDegrees(Math.atan2(y - centreY, x - centreX)) - START_ANGLE + 720) % 360);
        PieDataSet set = data.getDataSet();
        float[] sweeps = sweeps(set);
        float start = 0;
        for (int i = 0; i < sweeps.length; i++) {
            if (sweeps[i] > 0 && angle >= start && angle < start + sweeps[i]) {
                return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
            }
            start += sweeps[i];
        }
        return null;
    }

    /** For a pie, a highlight's x is the slice's index. */
    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        return data.getDataSet().getEntryForIndex((int) highlight.getX());
    }
}
