/*
 * Parses text in either of two date formats, tried in turn, and formats today's date; both use the
 * device's time zone and the US locale.
 */
package com.zalrabex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {
    /**
     * The longest pattern comes first because parse() ignores text after a match, so the date-only
     * pattern would accept a full timestamp and drop its time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private TimeUtils() {
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd", as the server sends dates; null when it is
     * neither.
     */
    public static Date string2Date(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe.
                return new SimpleDateFormat(pattern, Locale.US).parse(time);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Today as yyyy-MM-dd. */
    public static String getTodayString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
