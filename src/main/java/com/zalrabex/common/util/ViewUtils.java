/*
 * Toggles a view between GONE, which also frees its layout space, and VISIBLE.
 */
package com.zalrabex.common.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** GONE when gone is true, else VISIBLE; a null view is left alone. */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}
