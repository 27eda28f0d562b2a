/*
 * Turns a font size into a step index, rounding odd sizes down (13 gives 0) and clamping sizes
 * outside 12..28.
 */
package com.zalrabex.reader.util

object FontSizeUtils {
    /** The step of a font size in 12..28 (step 2): 12 gives 0, 28 gives 8. */
    fun getFontSizeIndex(fontSize: Int): Int = ((fontSize - 12) / 2).coerceIn(0, 8)
}
