/*
 * Sets a view's alpha to a start value, then animates it to an end value over 200 ms with
 * ViewPropertyAnimator. Subclasses fix the two values, and BaseDialog plays them on its window's
 * decor view.
 */
package com.zalrabex.common.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A fade of a view's alpha, played when a dialog shows or is dismissed.
 */
public class BaseAnimator {
    private static final long DURATION = 200;
    private final float fromAlpha;
    private final float toAlpha;

    protected BaseAnimator(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    public void playOn(View view) {
        playOn(view, null);
    }

    /** endAction, if not null, runs when the fade has finished. */
    public void playOn(View view, Runnable endAction) {
        // Setting the start alpha first makes every play begin from the same value, whatever alpha
        // the view was left at.
        view.setAlpha(fromAlpha);
        ViewPropertyAnimator animator = view.animate().alpha(toAlpha).setDuration(DURATION);
        if (endAction != null) {
            animator.withEndAction(endAction);
        }
        animator.start();
    }
}
