/*
 * A BaseAnimator whose fixed values make BaseDialog's window appear on show.
 */
package com.zalrabex.common.animation.FadeEnter;

import com.zalrabex.common.animation.BaseAnimator;

/** Fades a view in (alpha 0 to 1). */
public class FadeEnter extends BaseAnimator {
    public FadeEnter() {
        super(0f, 1f);
    }
}
