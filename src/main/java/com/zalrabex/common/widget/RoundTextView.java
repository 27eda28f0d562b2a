/*
 * Swaps a plain colour background, set in XML or by the theme, for a GradientDrawable of the same
 * colour, and updates its corner radius whenever the size changes. Backgrounds of other kinds are
 * kept with square corners.
 */
package com.zalrabex.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose solid background colour is drawn with fully rounded ends (corner radius is
 * half the height).
 */
public class RoundTextView extends AppCompatTextView {
    private GradientDrawable roundBackground;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor has already applied the XML background, so it can be inspected
        // here.
        if (getBackground() instanceof ColorDrawable) {
            roundBackground = new GradientDrawable();
            roundBackground.setColor(((ColorDrawable) getBackground()).getColor());
            setBackground(roundBackground);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (roundBackground != null) {
            // A radius of half the height makes both ends semicircles: a view 40 px tall gets a 20
            // px radius.
            roundBackground.setCornerRadius(h / 2f);
        }
    }
}
