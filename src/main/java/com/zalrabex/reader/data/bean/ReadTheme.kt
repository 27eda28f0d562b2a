/*
 * Keeps six themes with ids 0 to 5 as fixed companion instances, each with a background and a text
 * colour. The factory functions and fromId hand them out, and fromId searches in list order, so
 * fromId(7) gives YELLOW.
 */
package com.zalrabex.reader.data.bean

/**
 * A page colour scheme. Each factory returns the same instance on every call, so themes can be
 * compared by reference as well as with equals.
 */
class ReadTheme private constructor(val id: Int, val bgColor: Int, val textColor: Int) {

    companion object {
        /**
         * These colour literals exceed Int's range, so Kotlin reads them as Long; toInt keeps the
         * same 32 bits as an ARGB int.
         */
        private val NIGHT = ReadTheme(0, 0xFF0B0C0D.toInt(), 0xFF5F6366.toInt())
        private val GREEN = ReadTheme(1, 0xFFCCE8CF.toInt(), 0xFF2E3B2F.toInt())
        private val YELLOW = ReadTheme(2, 0xFFF6EDD2.toInt(), 0xFF3A3226.toInt())
        private val BROWN = ReadTheme(3, 0xFFD9C7A7.toInt(), 0xFF3B2E1E.toInt())
        private val GRAY = ReadTheme(4, 0xFFE6E6E6.toInt(), 0xFF333333.toInt())
        private val BLUE = ReadTheme(5, 0xFFD5E4F2.toInt(), 0xFF23303D.toInt())

        @JvmStatic fun THEME_NIGHT() = NIGHT
        @JvmStatic fun THEME_GREEN() = GREEN
        @JvmStatic fun THEME_YELLOW() = YELLOW
        @JvmStatic fun THEME_BROWN() = BROWN
        @JvmStatic fun THEME_GRAY() = GRAY
        @JvmStatic fun THEME_BLUE() = BLUE

        /** The theme with this id; the yellow day theme for an unknown id. */
        fun fromId(id: Int): ReadTheme =
            listOf(NIGHT, GREEN, YELLOW, BROWN, GRAY, BLUE).firstOrNull { it.id == id } ?: YELLOW
    }
}
