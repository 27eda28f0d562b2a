/*
 * Maps each char: a space to the ideographic space U+3000 and printable ASCII to its full-width
 * form, so 'A' (0x41) plus 0xFEE0 gives U+FF21; other chars pass through.
 */
package com.zalrabex.reader.util

object TextFormatter {
    /**
     * Turns half-width characters into full-width ones, so "  " becomes a two-character indent as
     * wide as two Chinese characters.
     */
    @JvmStatic
    fun format(text: String): String = text.map {
        when (it) {
            ' ' -> '\u3000'
            in '!'..'~' -> it + 0xFEE0
            else -> it
        }
    }.joinToString("")
}
