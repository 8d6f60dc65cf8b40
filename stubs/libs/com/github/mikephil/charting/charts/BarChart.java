/*
 * Stands in for BarChart of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a plain View drawing each entry as a vertical bar at its x, in its data set's colour for
 * that entry, between an x axis labelled at each bar and a value axis on either side, each axis
 * drawn as its settings say. A tap within a bar's column selects that bar, which is then drawn
 * under its data set's highlight colour. It doesn't zoom, so those settings are only kept.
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
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BarChart extends Chart<BarData> {

    protected static final int LINE_COLOR = Color.GRAY;
    protected static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    protected static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    /** The value axes are labelled at this many even steps of their range. */
    protected static final int Y_LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    protected boolean drawBarShadow = false;
    protected boolean drawValueAboveBar = true;
    protected boolean drawGridBackground = false;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private boolean highlightPerDrag = true;
    private boolean scaleEnabled = true;
    /** Where the bars were last drawn, for taps. */
    private Plot plot;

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

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Writes each value beyond the end of its bar, or else inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** Fills the plot behind the bars in light grey. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Whether the bar of that data set at that x is the one a tap selected. */
    protected boolean isHighlighted(int dataSetIndex, BarEntry entry) {
        return highlighted != null && highlighted.getDataSetIndex() == dataSetIndex && highlighted.getX() == entry.getX();
    }

    /** The paint laid over a selected bar of a data set. */
    protected Paint highlightPaint(IBarDataSet set) {
        Paint paint = new Paint();
        paint.setColor(set.getHighLightColor());
        paint.setAlpha(set.getHighLightAlpha());
        return paint;
    }

    /**
     * The x values an axis labels out of those of the bars: in order, each at least the axis's
     * granularity past the one before, and evenly thinned to the axis's label count at most.
     */
    protected List<Float> labelledXs(XAxis axis, TreeSet<Float> xs) {
        List<Float> spaced = new ArrayList<>();
        for (float x : xs) {
            if (spaced.isEmpty() || x - spaced.get(spaced.size() - 1) >= axis.getGranularity()) {
                spaced.add(x);
            }
        }
        int count = axis.getLabelCount() > 0 ? axis.getLabelCount() : spaced.size();
        int step = Math.max(1, (spaced.size() + count - 1) / count);
        List<Float> labelled = new ArrayList<>();
        for (int i = 0; i < spaced.size(); i += step) {
            labelled.add(spaced.get(i));
        }
        return labelled;
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (plot == null || !plot.area.contains(x, y)) {
            return null;
        }
        // The nearest bar within half an x unit of the tap.
        Highlight nearest = null;
        float distance = (plot.x(1) - plot.x(0)) / 2;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float d = Math.abs(plot.x(entry.getX()) - x);
                if (d <= distance) {
                    nearest = new Highlight(entry.getX(), entry.getY(), s);
                    distance = d;
                }
            }
        }
        return nearest;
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
        this.plot = p;

        if (drawGridBackground) {
            Paint background = new Paint();
            background.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(plot, background);
        }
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
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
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
                if (isHighlighted(s, entry)) {
                    canvas.drawRect(left, top, right, bottom, highlightPaint(set));
                }
                if (set.isDrawValuesEnabled()) {
                    value.setColor(set.getValueTextColor(i));
                    // Above the bar's end: a value beyond a positive bar, or inside a negative one.
                    float end = entry.getY() >= 0 ? top : bottom;
                    boolean above = (entry.getY() >= 0) == drawValueAboveBar;
                    float y = above ? end - dp(2) : end + value.getTextSize();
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
            for (float x : labelledXs(xAxis, xs)) {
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

    /** The width the labels of a value axis take beside the plot, 0 when it draws none there. */
    private float yLabelWidth(YAxis axis, float yMin, float yMax) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()
                || axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART) {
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
        // Outside the plot the labels end at its side; inside, they start from it.
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        text.setTextAlign(left != inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i < Y_LABELS; i++) {
            float value = p.yMin + i * (p.yMax - p.yMin) / (Y_LABELS - 1);
            float y = p.y(value);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(p.area.left, y, p.area.right, y, line);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left != inside ? side - dp(4) : side + dp(4);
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
