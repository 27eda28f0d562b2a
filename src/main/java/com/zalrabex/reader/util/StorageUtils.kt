/*
 * Gives the absolute path of the app's internal files directory, from the shared context.
 */
package com.zalrabex.reader.util

import com.zalrabex.common.util.Abase

object StorageUtils {
    /** The app's private files folder. */
    @JvmStatic
    fun getRootPath(): String = Abase.getContext().filesDir.absolutePath
}
