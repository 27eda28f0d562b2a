/*
 * Starts the given Activity class from the calling activity with an explicit Intent and no extras.
 */
package com.zalrabex.read.navigation

import android.app.Activity
import android.content.Intent

/**
 * Opens app screens.
 */
object ActivityNavigator {

    @JvmStatic
    fun startActivity(activity: Activity, clazz: Class<*>) {
        activity.startActivity(Intent(activity, clazz))
    }
}
