/*
 * Closes a stream quietly: null is ignored and an IOException is printed, not thrown; other
 * exceptions still propagate.
 */
package com.zalrabex.reader.util

import java.io.Closeable
import java.io.IOException

object StreamCloser {
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
