/*
 * Null-safe text checks; isEmpty treats only null and length 0 as empty.
 */
package com.zalrabex.common.util;

import android.text.TextUtils;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null or a text of whitespace only. */
    public static boolean isTrimEmpty(String s) {
        // trim() removes characters up to U+0020, such as spaces and tabs, so "\t " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Null-safe: two nulls are equal, and otherwise the characters are compared one by one.
        return TextUtils.equals(a, b);
    }
}
