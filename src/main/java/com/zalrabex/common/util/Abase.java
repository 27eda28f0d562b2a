/*
 * Holds one static application context that the utilities read; initialize() must run before
 * getResources(), or that call throws a NullPointerException.
 */
package com.zalrabex.common.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application context for the utilities and the app; the application sets it once in
 * onCreate.
 */
public final class Abase {
    private static Context context;

    private Abase() {
    }

    public static void initialize(Context ctx) {
        // Storing the application context, even when an activity is passed, keeps this field from
        // holding an activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }
}
