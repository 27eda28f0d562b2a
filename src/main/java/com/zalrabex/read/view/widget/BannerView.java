/*
 * Draws the current page's bitmap scaled into the padded area, with a row of dots below, and moves
 * to the next page on a timer. setCount sizes the pages and restarts from page 0. setBitmap fills
 * them in as they arrive and redraws only when the page on screen changes. The timer is a single
 * Runnable reposted by schedule, which every state change calls so that at most one advance is
 * pending.
 */
package com.zalrabex.read.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pages of bitmaps shown one at a time, advancing every ADVANCE_MS until setStop(true); a tap
 * reports the page shown. Dots below mark the current page.
 */
public class BannerView extends View {

    public interface BannerClickListener {
        void onBannerClick(int position);
    }

    private static final long ADVANCE_MS = 3000;

    private Bitmap[] bitmaps = new Bitmap[0];
    private int current;
    private boolean stop;
    private BannerClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (bitmaps.length > 1) {
                // Wraps back to 0 after the last page, e.g. with 3 pages, page 2 becomes 0.
                current = (current + 1) % bitmaps.length;
                invalidate();
            }
            schedule();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // With no pages there is nothing to report, so the tap is ignored.
            if (listener != null && current < bitmaps.length) {
                listener.onBannerClick(current);
            }
        });
    }

    public void setCount(int count) {
        bitmaps = new Bitmap[count];
        current = 0;
        invalidate();
        schedule();
    }

    public int getCurrent() {
        return current;
    }

    public void setBitmap(int index, Bitmap bitmap) {
        if (index >= 0 && index < bitmaps.length) {
            bitmaps[index] = bitmap;
            if (index == current) {
                invalidate();
            }
        }
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        schedule();
    }

    private void schedule() {
        removeCallbacks(advance);
        // Removing first keeps a single pending post. Nothing is posted when stopped, with fewer
        // than two pages or while detached, and onAttachedToWindow calls this again to resume.
        if (!stop && bitmaps.length > 1 && isAttachedToWindow()) {
            postDelayed(advance, ADVANCE_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A page whose bitmap has not arrived draws nothing except its dot.
        if (current < bitmaps.length && bitmaps[current] != null) {
            dst.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawBitmap(bitmaps[current], null, dst, paint);
        }
        float r = getResources().getDisplayMetrics().density * 3;
        // Dots have radius r and centres 4r apart, and x centres the row. At density 2, r is 6 px,
        // and three dots sit at the middle and 24 px to either side, 24 px above the bottom edge.
        float x = getWidth() / 2f - (bitmaps.length - 1) * r * 2;
        for (int i = 0; i < bitmaps.length; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x + i * r * 4, getHeight() - r * 4, r, paint);
        }
    }
}
