/*
 * Stand-in for FeatureCoverFlow (com.martinappl.components.ui.containers), which no registry here
 * serves: only the members this app calls. An AdapterView that lays its adapter's covers side by
 * side, the centred one full size and the others smaller; it scrolls with View.scrollTo (so a
 * View.OnScrollChangeListener hears every move), follows a horizontal drag and settles on a cover,
 * and reports a tap on a cover to the item click listener with that cover's adapter index.
 */
package com.martinappl.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FeatureCoverFlow extends AdapterView<Adapter> {

    /** Width of one cover, which is also the distance between the centres of two covers. */
    private static final float COVER_DP = 150;
    /** Size of the covers beside the centre one. */
    private static final float SIDE_SCALE = 0.8f;

    private final int spacing;
    private final int touchSlop;
    private Adapter adapter;
    private boolean coversChanged;
    private float adjustPositionMultiplier = 0.5f;

    private float downX;
    private float lastX;
    private int downScroll;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            coversChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(COVER_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        coversChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        int position = getScrollPosition();
        return position < getChildCount() ? getChildAt(position) : null;
    }

    @Override
    public void setSelection(int position) {
        scrollToPosition(position);
    }

    /** The part of a cover's width a drag must pass to move on to the next cover (0.5: half). */
    public void setAdjustPositionMultiplier(float multiplier) {
        adjustPositionMultiplier = multiplier;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Centres the cover at that index (kept within the adapter's covers). */
    public void scrollToPosition(int position) {
        int last = Math.max(count() - 1, 0);
        scrollTo(Math.max(0, Math.min(position, last)) * spacing, 0);
    }

    /** The index of the cover nearest the centre. */
    public int getScrollPosition() {
        int last = Math.max(count() - 1, 0);
        return Math.max(0, Math.min(Math.round(getScrollX() / (float) spacing), last));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int n = count();
        // The list behind the adapter may change without a notification: the covers are made
        // again whenever their number no longer matches.
        if (coversChanged || getChildCount() != n) {
            removeAllViewsInLayout();
            for (int i = 0; i < n; i++) {
                View cover = adapter.getView(i, null, this);
                LayoutParams params = cover.getLayoutParams();
                addViewInLayout(cover, i, params != null ? params : generateDefaultLayoutParams(), true);
            }
            coversChanged = false;
        }
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View cover = getChildAt(i);
            cover.measure(MeasureSpec.makeMeasureSpec(spacing, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int x = (right - left) / 2 - spacing / 2 + i * spacing;
            int y = (height - cover.getMeasuredHeight()) / 2;
            cover.layout(x, y, x + spacing, y + cover.getMeasuredHeight());
        }
        scaleCovers();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scaleCovers();
    }

    /** Full size at the centre, shrinking to SIDE_SCALE one cover away. */
    private void scaleCovers() {
        for (int i = 0; i < getChildCount(); i++) {
            float distance = Math.min(Math.abs(i * spacing - getScrollX()) / (float) spacing, 1f);
            float scale = 1f - (1f - SIDE_SCALE) * distance;
            View cover = getChildAt(i);
            cover.setScaleX(scale);
            cover.setScaleY(scale);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downScroll = getScrollX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    int max = Math.max(count() - 1, 0) * spacing;
                    scrollTo(Math.max(0, Math.min(getScrollX() + Math.round(lastX - event.getX()), max)), 0);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else {
                    tap(event.getX());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /** After a drag: on to the next cover in the drag's direction once past the multiplier. */
    private void settle() {
        float moved = (getScrollX() - downScroll) / (float) spacing;
        int steps = Math.round(Math.abs(moved) + 0.5f - adjustPositionMultiplier);
        scrollToPosition(Math.round(downScroll / (float) spacing) + (int) Math.signum(moved) * steps);
    }

    /** A tap on a cover is its item click, with the cover's adapter index. */
    private void tap(float x) {
        float fromFirstCover = x + getScrollX() - (getWidth() / 2f - spacing / 2f);
        int index = (int) Math.floor(fromFirstCover / spacing);
        if (index < 0 || index >= count()) {
            return;
        }
        playSoundEffect(SoundEffectConstants.CLICK);
        performItemClick(index < getChildCount() ? getChildAt(index) : null, index, adapter.getItemId(index));
    }
}
