/*
 * A single emptiness check for any object, choosing the test by the object's runtime type.
 */
package com.zalrabex.common.util;

import java.util.Collection;
import java.util.Map;

public final class EmptyUtils {
    private EmptyUtils() {
    }

    /**
     * False for null, an empty text, an empty collection and an empty map; true otherwise.
     */
    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() > 0;
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        // Any other object counts as filled, arrays included: new int[0] gives true.
        return true;
    }
}
