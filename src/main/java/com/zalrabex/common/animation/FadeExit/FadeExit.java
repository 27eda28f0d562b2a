/*
 * A BaseAnimator whose fixed values make BaseDialog's window vanish before it closes.
 */
package com.zalrabex.common.animation.FadeExit;

import com.zalrabex.common.animation.BaseAnimator;

/** Fades a view out (alpha 1 to 0). */
public class FadeExit extends BaseAnimator {
    public FadeExit() {
        super(1f, 0f);
    }
}
