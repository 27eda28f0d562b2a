/*
 * Reads the screen width in pixels from the application resources, so it follows the current
 * orientation.
 */
package com.zalrabex.common.util;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** The screen width in pixels. */
    public static int getScreenWidth() {
        return Abase.getResources().getDisplayMetrics().widthPixels;
    }
}
