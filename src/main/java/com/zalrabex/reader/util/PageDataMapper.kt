/*
 * Keeps page lists non-empty; a non-empty list comes back as the same object, not a copy.
 */
package com.zalrabex.reader.util

import com.zalrabex.reader.data.bean.PageData

object PageDataMapper {
    /**
     * Gives an empty chapter one blank page, as PageLoader.loadChapter does, so preloaded pages
     * are never an empty list.
     */
    @JvmStatic
    fun transform(pages: List<PageData>): List<PageData> =
        if (pages.isEmpty()) arrayListOf(PageData()) else pages
}
