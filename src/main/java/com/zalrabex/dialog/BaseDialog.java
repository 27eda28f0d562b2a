/*
 * Extends Dialog with optional fades on its window's decor view and a width set as a share of the
 * screen width. The setters only store values. show() applies them once the window is shown, and
 * dismiss() either closes at once or plays the fade and closes in its end action.
 */
package com.zalrabex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.zalrabex.common.animation.FadeEnter.FadeEnter;
import com.zalrabex.common.animation.FadeExit.FadeExit;

/**
 * A dialog without a title whose width is a share of the screen width and which fades in and
 * out. T is the subclass, which the fluent setters return.
 */
public class BaseDialog<T> extends Dialog {
    private FadeEnter showAnim;
    private FadeExit dismissAnim;
    /**
     * Zero or less leaves the window's default width.
     */
    private float widthScale;
    /**
     * True while a dismiss fade is running.
     */
    private boolean dismissing;

    public BaseDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, so this call is made in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T showAnim(FadeEnter showAnim) {
        this.showAnim = showAnim;
        return self();
    }

    public T dismissAnim(FadeExit dismissAnim) {
        this.dismissAnim = dismissAnim;
        return self();
    }

    /** The dialog's width as a share of the screen width, e.g. 0.75f. */
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return self();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (widthScale > 0) {
            // For example, a screen 1080 px wide with a scale of 0.75 gives 810 px, and the height
            // wraps the content.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (showAnim != null) {
            showAnim.playOn(window.getDecorView());
        }
    }

    /** With a dismiss animation the dialog closes when the fade has finished. */
    @Override
    public void dismiss() {
        final Window window = getWindow();
        // With no fade, no window, a dialog that is not showing, or a fade already running, the
        // dialog closes now; a second dismiss during the fade therefore closes it at once.
        if (dismissAnim == null || window == null || !isShowing() || dismissing) {
            super.dismiss();
            return;
        }
        dismissing = true;
        dismissAnim.playOn(window.getDecorView(), new Runnable() {
            @Override
            public void run() {
                dismissing = false;
                // A window the closing activity has already removed is not dismissed again.
                if (window.getDecorView().isAttachedToWindow()) {
                    BaseDialog.super.dismiss();
                }
                // Restoring full alpha after the fade keeps a later show() without a show
                // animation from being invisible.
                window.getDecorView().setAlpha(1f);
            }
        });
    }
}
