/*
 * Stands in for Chart of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a plain View that keeps the data it is given and draws it at once (no animation), with a
 * legend row under it and a description in its bottom right corner while those are enabled, or a
 * "no data" text while it has no entry. While taps highlight, a tap on an entry selects it and tells
 * the listener; a tap beside every entry, or on the one already selected, selects none.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    /** Whether a tap highlights the entry under it. */
    protected boolean highlightPerTap = true;
    /** The entry selected by the last tap, null when none is. */
    protected Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    /** The data is drawn at once: there is no animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** The data is drawn at once: there is no animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    /** Draws the data inside the given area of the view. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** The entry drawn under a point of the view, as last drawn; null when there is none. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** The entry a highlight selects: the one of its data set at its x. */
    protected Entry getEntryForHighlight(Highlight highlight) {
        IDataSet<?> set = data.getDataSets().get(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == highlight.getX()) {
                return set.getEntryForIndex(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null || data.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight tapped = getHighlightByTouchPoint(event.getX(), event.getY());
            if (tapped == null || tapped.equalTo(highlighted)) {
                highlighted = null;
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                highlighted = tapped;
                if (selectionListener != null) {
                    selectionListener.onValueSelected(getEntryForHighlight(tapped), tapped);
                }
            }
            invalidate();
        }
        return true;
    }

    /** A text paint of the given colour and size in dp. */
    protected Paint textPaint(int color, float sizeDp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
        return paint;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (data == null || data.getEntryCount() == 0) {
            Paint paint = textPaint(noDataTextColor, 12f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, area.centerX(), area.centerY(), paint);
            return;
        }
        if (legend.isEnabled()) {
            area.bottom = drawLegend(canvas, area);
        }
        if (description.isEnabled() && !description.getText().isEmpty()) {
            // Below the data, so that nothing is drawn over it.
            Paint paint = textPaint(description.getTextColor(), description.getTextSize());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), area.right - dp(5), area.bottom - dp(5), paint);
            area.bottom -= paint.getTextSize() + dp(8);
        }
        drawData(canvas, area);
    }

    /** Draws one colour square and label per data set along the bottom; returns the top of that row. */
    private float drawLegend(Canvas canvas, RectF area) {
        Paint text = textPaint(legend.getTextColor(), legend.getTextSize());
        float size = text.getTextSize();
        float baseline = area.bottom - dp(4);
        float x = area.left + dp(4);
        Paint square = new Paint();
        for (IDataSet<?> set : data.getDataSets()) {
            square.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - size, x + size, baseline, square);
            x += size + dp(4);
            canvas.drawText(set.getLabel(), x, baseline, text);
            x += text.measureText(set.getLabel()) + dp(12);
        }
        return baseline - size - dp(4);
    }
}
