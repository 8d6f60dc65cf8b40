/*
 * Stands in for Chart of MPAndroidChart (com.github.mikephil.charting), which no registry here
 * serves: a plain View that keeps the data it is given and draws it at once (no animation), with a
 * legend row under it and a description in its bottom right corner while those are enabled, or a
 * "no data" text while it has no entry.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    /** Whether a tap highlights the entry under it; kept, as no chart here handles touches yet. */
    protected boolean highlightPerTap = true;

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

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        this.noDataTextColor = color;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** The data is drawn at once: there is no animation. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    /** Draws the data inside the given area of the view. */
    protected abstract void drawData(Canvas canvas, RectF area);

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
        drawData(canvas, area);
        if (description.isEnabled() && !description.getText().isEmpty()) {
            Paint paint = textPaint(description.getTextColor(), description.getTextSize());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), area.right - dp(5), area.bottom - dp(5), paint);
        }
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
