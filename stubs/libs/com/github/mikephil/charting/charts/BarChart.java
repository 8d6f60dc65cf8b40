/*
 * Stands in for BarChart of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a plain View drawing each entry as a vertical bar at its x, in its data set's colour for
 * that entry, between an x axis labelled at each bar and a value axis on either side, each axis
 * drawn as its settings say. It neither zooms nor highlights bars on touch, so those settings are
 * only kept.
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
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.TreeSet;

public class BarChart extends Chart<BarData> {

    private static final int LINE_COLOR = Color.GRAY;
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    /** The value axes are labelled at this many even steps of their range. */
    private static final int Y_LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBarShadow = false;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private boolean highlightPerDrag = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Draws the whole height of each bar's slot in grey behind the bar. */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        float half = data.getBarWidth() / 2;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0, yMax = 0;
        TreeSet<Float> xs = new TreeSet<>();
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                xs.add(entry.getX());
                xMin = Math.min(xMin, entry.getX() - half);
                xMax = Math.max(xMax, entry.getX() + half);
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        xMin = xAxis.getAxisMinimum(xMin);
        yMin = axisLeft.getAxisMinimum(axisRight.getAxisMinimum(yMin));
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }

        // The plot: the area less the labels of each axis that draws them.
        RectF plot = new RectF(area);
        Paint xText = textPaint(xAxis.getTextColor(), xAxis.getTextSize());
        float xLabelHeight = xText.getTextSize() + dp(4);
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        if (xLabels && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
            plot.bottom -= xLabelHeight;
        } else if (xLabels) {
            plot.top += xLabelHeight;
        }
        plot.left += yLabelWidth(axisLeft, yMin, yMax);
        plot.right -= yLabelWidth(axisRight, yMin, yMax);
        Plot p = new Plot(plot, xMin, xMax, yMin, yMax);

        Paint line = new Paint();
        line.setColor(LINE_COLOR);
        drawYAxis(canvas, axisLeft, p, plot.left, true);
        drawYAxis(canvas, axisRight, p, plot.right, false);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float x : xs) {
                canvas.drawLine(p.x(x), plot.top, p.x(x), plot.bottom, line);
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        Paint bar = new Paint();
        for (IBarDataSet set : data.getDataSets()) {
            Paint value = textPaint(Color.BLACK, set.getValueTextSize());
            value.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = p.x(entry.getX() - half), right = p.x(entry.getX() + half);
                if (drawBarShadow) {
                    bar.setColor(SHADOW_COLOR);
                    canvas.drawRect(left, plot.top, right, plot.bottom, bar);
                }
                bar.setColor(set.getColor(i));
                float top = p.y(Math.max(entry.getY(), 0)), bottom = p.y(Math.min(entry.getY(), 0));
                canvas.drawRect(left, top, right, bottom, bar);
                if (set.isDrawValuesEnabled()) {
                    value.setColor(set.getValueTextColor(i));
                    float y = entry.getY() >= 0 ? top - dp(2) : bottom + value.getTextSize();
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()), (left + right) / 2, y, value);
                }
            }
        }
        canvas.restore();

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? plot.bottom : plot.top;
            canvas.drawLine(plot.left, y, plot.right, y, line);
        }
        if (xLabels) {
            float baseline = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? plot.bottom + xText.getTextSize() : plot.top - dp(4);
            xText.setTextAlign(Paint.Align.CENTER);
            for (float x : xs) {
                if (x < xMin || x > xMax) {
                    continue;
                }
                String label = xAxis.getValueFormatter().getFormattedValue(x, xAxis);
                float centre = p.x(x), halfWidth = xText.measureText(label) / 2;
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    centre = Math.max(area.left + halfWidth, Math.min(area.right - halfWidth, centre));
                }
                canvas.drawText(label, centre, baseline, xText);
            }
        }
    }

    /** The width the labels of a value axis take beside the plot, 0 when it draws none. */
    private float yLabelWidth(YAxis axis, float yMin, float yMax) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        Paint text = textPaint(axis.getTextColor(), axis.getTextSize());
        float width = 0;
        for (int i = 0; i < Y_LABELS; i++) {
            float value = yMin + i * (yMax - yMin) / (Y_LABELS - 1);
            width = Math.max(width, text.measureText(axis.getValueFormatter().getFormattedValue(value, axis)));
        }
        return width + dp(8);
    }

    /** A value axis along one side of the plot: its grid lines, zero line, line and labels. */
    private void drawYAxis(Canvas canvas, YAxis axis, Plot p, float side, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        Paint line = new Paint();
        line.setColor(LINE_COLOR);
        Paint text = textPaint(axis.getTextColor(), axis.getTextSize());
        text.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < Y_LABELS; i++) {
            float value = p.yMin + i * (p.yMax - p.yMin) / (Y_LABELS - 1);
            float y = p.y(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(p.area.left, y, p.area.right, y, line);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? side - dp(4) : side + dp(4);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(value, axis), x, y + text.getTextSize() / 3, text);
            }
        }
        if (axis.isDrawZeroLineEnabled() && p.yMin <= 0 && p.yMax >= 0) {
            line.setColor(Color.BLACK);
            canvas.drawLine(p.area.left, p.y(0), p.area.right, p.y(0), line);
        }
        if (axis.isDrawAxisLineEnabled()) {
            line.setColor(LINE_COLOR);
            canvas.drawLine(side, p.area.top, side, p.area.bottom, line);
        }
    }

    /** Maps data values to points of the plot area. */
    private static class Plot {
        final RectF area;
        final float xMin, xMax, yMin, yMax;

        Plot(RectF area, float xMin, float xMax, float yMin, float yMax) {
            this.area = area;
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        float x(float value) {
            return area.left + (value - xMin) / (xMax - xMin) * area.width();
        }

        float y(float value) {
            return area.bottom - (value - yMin) / (yMax - yMin) * area.height();
        }
    }
}
