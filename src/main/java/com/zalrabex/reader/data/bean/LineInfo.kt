/*
 * Keeps a line's text next to its paragraph id and element range. whiteSpaceOffset is recomputed
 * from lineStr on each read, giving for example 2 for a line that starts with two spaces and then
 * text.
 */
package com.zalrabex.reader.data.bean

import android.graphics.Rect

/**
 * One laid-out line. startIndex and endIndex are the chapter element indexes of its first and
 * last character; areaRect and content are filled in when the line is drawn.
 */
class LineInfo(val lineStr: String, val paragraphId: Int, val startIndex: Int, val endIndex: Int) {
    val areaRect = Rect()
    /**
     * Starts as an empty list and is replaced as a whole when the line is drawn.
     */
    var content: List<CharElement> = emptyList()

    /** The number of leading whitespace characters, such as the paragraph indent. */
    val whiteSpaceOffset: Int
        get() = lineStr.length - lineStr.trimStart().length
}
