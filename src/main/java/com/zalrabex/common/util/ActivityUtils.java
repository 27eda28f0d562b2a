/*
 * Opens another activity with optional extras and applies a custom transition to the switch.
 */
package com.zalrabex.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.AnimRes;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Starts cls from the given activity with the extras, then plays the given transition.
     */
    public static void startActivity(Bundle extras, Activity from, Class<?> cls,
                                     @AnimRes int enterAnim, @AnimRes int exitAnim) {
        Intent intent = new Intent(from, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
        // The override must follow startActivity to apply to this switch; 0 for either resource
        // means no animation on that side.
        from.overridePendingTransition(enterAnim, exitAnim);
    }
}
