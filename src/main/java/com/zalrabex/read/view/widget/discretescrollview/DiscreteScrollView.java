/*
 * Uses a LinearLayoutManager with an attached PagerSnapHelper, so a drag or fling settles with one
 * item in the middle. Every scroll step and layout pass runs applyTransform, which gives the
 * transformer each child's offset from the centre. When scrolling stops, updateCurrent asks the
 * snap helper for the centred child and notifies listeners only if its adapter position changed. A
 * smooth scroll to a position centres the target and takes time in proportion to the distance.
 */
package com.zalrabex.read.view.widget.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.zalrabex.read.view.widget.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel: items snap to the centre, the item transformer shapes them by their distance from
 * it, and listeners hear which item is centred after each scroll.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener {
        void onCurrentItemChanged(ViewHolder viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private ScaleTransformer transformer;
    /**
     * This is the duration of a smooth scroll over one full view width; shorter distances take a
     * proportional share.
     */
    private int transitionTimeMillis = 150;
    /**
     * Holds the last position reported to listeners, so settling again on the same item sends
     * nothing.
     */
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Moves the view's centre onto the box's centre: a box from 0 to 1000 and
                        // a view from 600 to 900 give 500 - 750 = -250.
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Rounds up a time proportional to the distance. At 150 ms per width, a
                        // width of 1000 and a dx of 500 give 75 ms. The max avoids dividing by
                        // zero before layout.
                        return (int) Math.ceil(transitionTimeMillis * Math.abs(dx) / (double) Math.max(1, getWidth()));
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        setLayoutManager(layoutManager);
        // The snap helper listens for flings and for the scroll going idle, and it settles the
        // nearest item in the centre.
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerOrientation);
    }

    /** The time to scroll by one view width, in milliseconds. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        // Applies the transformer at once, so children already laid out take their shape without
        // waiting for a scroll.
        applyTransform();
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnItemChangedListener(OnItemChangedListener listener) {
        listeners.remove(listener);
    }

    /** A wrapped adapter starts in the middle of its endless range, centred on its first item. */
    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Cleared so that the new adapter's first settled item is reported even when its position
        // equals the old one.
        currentPosition = NO_POSITION;
        if (adapter instanceof DiscreteScrollWrapper) {
            final int start = ((DiscreteScrollWrapper) adapter).getStartPosition();
            // The posted block looks for the start view. If the view is not laid out yet,
            // findViewByPosition returns null and only updateCurrent runs. Otherwise the snap
            // distance moves the view into the centre.
            layoutManager.scrollToPosition(start);
            post(() -> {
                View view = layoutManager.findViewByPosition(start);
                if (view != null) {
                    int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
                    if (distance != null) {
                        scrollBy(distance[0], distance[1]);
                    }
                }
                // Reports the starting item without waiting for a user scroll.
                updateCurrent();
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Reshapes the children on every scroll step so that the scaling follows the finger.
        applyTransform();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            // Reads the centred item only once motion has fully stopped, after the snap has
            // settled.
            updateCurrent();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransform();
    }

    private void updateCurrent() {
        View snap = snapHelper.findSnapView(layoutManager);
        if (snap == null) {
            return;
        }
        int position = getChildAdapterPosition(snap);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : listeners) {
                listener.onCurrentItemChanged(getChildViewHolder(snap), position);
            }
        }
    }

    private void applyTransform() {
        if (transformer == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float center = (horizontal ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCenter = horizontal ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
            float size = Math.max(1, horizontal ? child.getWidth() : child.getHeight());
            // Measures the offset in item sizes. With a view width of 1000, a 300-wide child
            // centred at 800 gives (800 - 500) / 300 = 1.0, and children before the centre get
            // negative values. The max keeps a zero-sized child from causing a division by zero.
            transformer.transformItem(child, (childCenter - center) / size);
        }
    }
}
