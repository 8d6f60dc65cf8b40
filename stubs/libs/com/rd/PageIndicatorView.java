/*
 * Stand-in for the PageIndicatorView library (com.rd), which no registry here serves: only the
 * members this app calls. A row of dots, the selected one drawn larger and in the accent colour; the
 * count comes from setCount or the layout's piv_count attribute, and a tap on a dot is reported to
 * the click listener.
 */
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.draw.controller.DrawController;

public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int selection;
    private DrawController.ClickListener clickListener;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        count = a.getInt(R.styleable.PageIndicatorView_piv_count, 0);
        a.recycle();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setSelected(int position) {
        setSelection(position);
    }

    public void setClickListener(DrawController.ClickListener listener) {
        clickListener = listener;
    }

    private float cellWidth() {
        return radius * 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (count * cellWidth()), widthMeasureSpec),
                resolveSize((int) (radius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float start = (getWidth() - count * cellWidth()) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.rgb(255, 111, 0) : Color.GRAY);
            canvas.drawCircle(start + (i + 0.5f) * cellWidth(), getHeight() / 2f, i == selection ? radius * 1.5f : radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && count > 0) {
            int position = (int) ((event.getX() - (getWidth() - count * cellWidth()) / 2) / cellWidth());
            if (position >= 0 && position < count) {
                clickListener.onIndicatorClicked(position);
            }
        }
        return true;
    }
}
