/*
 * Shows short or long toasts with the application context from any thread.
 */
package com.zalrabex.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /** A toast needs the main thread; a call from another thread is posted there. */
    private static void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // This needs Abase to be initialized.
            Toast.makeText(Abase.getContext(), text, duration).show();
        } else {
            // The posted task calls show() again, which now runs on the main thread and takes the
            // first branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text, duration);
                }
            });
        }
    }
}
