/*
 * Stands in for HorizontalBarChart of MPAndroidChart (com.github.mikephil.charting), which no
 * registry here serves: a bar chart lying on its side. Each entry's x is a row, the first x at the
 * bottom, labelled on the left through the x axis's formatter; its y is the bar's length from the
 * left, its value written at the bar's end. The left value axis runs along the top, the right one
 * along the bottom. A tap within a bar's row selects that bar.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.TreeSet;

public class HorizontalBarChart extends BarChart {

    /** Where the rows were last drawn, for taps. */
    private RectF plot;
    private float xMin, xMax, yMin, yMax;

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The vertical position of an x value: the first row at the bottom. */
    private float row(float x) {
        return plot.bottom - (x - xMin) / (xMax - xMin) * plot.height();
    }

    /** The horizontal position of a value along the bars. */
    private float along(float y) {
        return plot.left + (y - yMin) / (yMax - yMin) * plot.width();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        XAxis xAxis = getXAxis();
        YAxis top = getAxisLeft(), bottom = getAxisRight();
        float half = data.getBarWidth() / 2;
        TreeSet<Float> xs = new TreeSet<>();
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = 0;
        yMax = 0;
        float valueWidth = 0;
        for (IBarDataSet set : data.getDataSets()) {
            Paint value = textPaint(Color.BLACK, set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                xs.add(entry.getX());
                // Each row is one x unit high, its bar centred in it.
                xMin = Math.min(xMin, entry.getX() - 0.5f);
                xMax = Math.max(xMax, entry.getX() + 0.5f);
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
                if (set.isDrawValuesEnabled()) {
                    valueWidth = Math.max(valueWidth, value.measureText(set.getValueFormatter().getFormattedValue(entry.getY())));
                }
            }
        }
        xMin = xAxis.getAxisMinimum(xMin);
        yMin = top.getAxisMinimum(bottom.getAxisMinimum(yMin));
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        // The plot: the area less the row labels on the left, the value axes' labels drawn outside
        // it, and room for the values written beyond the longest bar.
        plot = new RectF(area);
        Paint xText = textPaint(xAxis.getTextColor(), xAxis.getTextSize());
        xText.setTextAlign(Paint.Align.RIGHT);
        boolean rowLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (rowLabels) {
            float width = 0;
            for (float x : xs) {
                width = Math.max(width, xText.measureText(xAxis.getValueFormatter().getFormattedValue(x, xAxis)));
            }
            plot.left += width + dp(8);
        }
        if (outsideLabels(top)) {
            plot.top += dp(top.getTextSize()) + dp(6);
        }
        if (outsideLabels(bottom)) {
            plot.bottom -= dp(bottom.getTextSize()) + dp(6);
        }
        if (drawValueAboveBar && valueWidth > 0) {
            plot.right -= valueWidth + dp(6);
        }

        Paint line = new Paint();
        line.setColor(LINE_COLOR);
        if (drawGridBackground) {
            Paint background = new Paint();
            background.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(plot, background);
        }
        drawValueAxis(canvas, top, plot.top, true);
        drawValueAxis(canvas, bottom, plot.bottom, false);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xs) {
                canvas.drawLine(plot.left, row(x), plot.right, row(x), line);
            }
        }

        float unit = plot.height() / (xMax - xMin);
        Paint bar = new Paint();
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            Paint value = textPaint(Color.BLACK, set.getValueTextSize());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float centre = row(entry.getX());
                float upper = centre - half * unit, lower = centre + half * unit;
                if (drawBarShadow) {
                    bar.setColor(SHADOW_COLOR);
                    canvas.drawRect(plot.left, upper, plot.right, lower, bar);
                }
                bar.setColor(set.getColor(i));
                float left = along(Math.min(entry.getY(), 0)), right = along(Math.max(entry.getY(), 0));
                canvas.drawRect(left, upper, right, lower, bar);
                if (isHighlighted(s, entry)) {
                    canvas.drawRect(left, upper, right, lower, highlightPaint(set));
                }
                if (set.isDrawValuesEnabled()) {
                    // Beyond the bar's end, or inside it.
                    value.setColor(set.getValueTextColor(i));
                    float end = entry.getY() >= 0 ? right : left;
                    boolean after = (entry.getY() >= 0) == drawValueAboveBar;
                    value.setTextAlign(after ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()),
                            after ? end + dp(3) : end - dp(3), centre + value.getTextSize() / 3, value);
                }
            }
        }

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, line);
        }
        if (rowLabels) {
            for (float x : labelledXs(xAxis, xs)) {
                if (x < xMin || x > xMax) {
                    continue;
                }
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis),
                        plot.left - dp(4), row(x) + xText.getTextSize() / 3, xText);
            }
        }
    }

    private boolean outsideLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled()
                && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    /** A value axis along the top or the bottom of the plot: its grid lines, zero line, line and labels. */
    private void drawValueAxis(Canvas canvas, YAxis axis, float side, boolean onTop) {
        if (!axis.isEnabled()) {
            return;
        }
        Paint line = new Paint();
        line.setColor(LINE_COLOR);
        Paint text = textPaint(axis.getTextColor(), axis.getTextSize());
        text.setTextAlign(Paint.Align.CENTER);
        // Outside the plot the labels stand beyond its side; inside, just within it.
        boolean aboveSide = onTop == (axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        float baseline = aboveSide ? side - dp(4) : side + text.getTextSize() + dp(2);
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yMin + i * (yMax - yMin) / (Y_LABELS - 1);
            float x = along(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, plot.top, x, plot.bottom, line);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter().getFormattedValue(value, axis);
                float halfWidth = text.measureText(label) / 2;
                canvas.drawText(label, Math.max(plot.left + halfWidth, Math.min(plot.right - halfWidth, x)), baseline, text);
            }
        }
        if (axis.isDrawZeroLineEnabled() && yMin <= 0 && yMax >= 0) {
            line.setColor(Color.BLACK);
            canvas.drawLine(along(0), plot.top, along(0), plot.bottom, line);
        }
        if (axis.isDrawAxisLineEnabled()) {
            line.setColor(LINE_COLOR);
            canvas.drawLine(plot.left, side, plot.right, side, line);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (plot == null || !plot.contains(x, y)) {
            return null;
        }
        // The nearest bar within half a row of the tap.
        Highlight nearest = null;
        float distance = plot.height() / (xMax - xMin) / 2;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float d = Math.abs(row(entry.getX()) - y);
                if (d <= distance) {
                    nearest = new Highlight(entry.getX(), entry.getY(), s);
                    distance = d;
                }
            }
        }
        return nearest;
    }
}
