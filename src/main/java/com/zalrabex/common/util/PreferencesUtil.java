/*
 * Reads and writes the default SharedPreferences of Abase's context, mapping each boxed type to
 * the matching typed getter and setter. get() and put() must agree on the type for a key, because
 * the typed getters throw ClassCastException when the stored type differs.
 */
package com.zalrabex.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences. The type of the default value picks the
 * stored type.
 */
public final class PreferencesUtil {
    private PreferencesUtil() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Abase.getContext());
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defValue) {
        SharedPreferences sp = prefs();
        Object value;
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else {
            // A null default and every other type take the string path, and a non-null default is
            // passed as its text.
            value = sp.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /**
     * Stores a Boolean, Integer, Long or Float as such and anything else as its text; null removes
     * the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get() right after sees the new value.
        editor.apply();
    }
}
