/*
 * Sets brightness for one activity's window only, by writing screenBrightness into its layout
 * attributes; the system setting is left as it is.
 */
package com.zalrabex.reader.util

import android.app.Activity
import android.view.WindowManager

object BrightnessHelper {
    /** Sets the window's brightness from a 0..100 level. */
    fun setBrightness(activity: Activity, level: Int) {
        // Levels below 1 are raised to 1, so 0 gives 0.01, not a dark screen; 50 gives 0.5.
        setWindowBrightness(activity, level.coerceIn(1, 100) / 100f)
    }

    /** Hands the window's brightness back to the system setting. */
    fun setSystemBrightness(activity: Activity) {
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
    }

    private fun setWindowBrightness(activity: Activity, value: Float) {
        val params = activity.window.attributes
        params.screenBrightness = value
        // The attributes are assigned back so the window applies the change.
        activity.window.attributes = params
    }
}
