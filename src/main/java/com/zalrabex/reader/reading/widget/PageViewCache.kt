/*
 * Groups the page-view registry under PageViewCache; its clear() keeps no state.
 */
package com.zalrabex.reader.reading.widget

class PageViewCache {
    /**
     * Registry of page views kept across screens. Nothing registers in this module, so clearing,
     * which PageView does when it is detached, has nothing to drop.
     */
    object PageViewRegistry {
        fun clear() {}
    }
}
