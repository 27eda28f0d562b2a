/*
 * Maps a chapter to its cache file and tests whether that file exists.
 */
package com.zalrabex.reader.util

import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.model.bean.BookChapter
import java.io.File

/**
 * Chapter texts are cached as files under AppConstants.BOOK_CACHE_DIR. A chapter holds no book id,
 * so the file name joins the chapter id with a hash of its content url.
 */
object ChapterCacheChecker {

    /**
     * A null url uses 0, so chapters with the same cid and no url share one file; cid 7 with url
     * hash 12345 gives 7_12345.txt.
     */
    @JvmStatic
    fun cacheFile(chapter: BookChapter): File =
        File(AppConstants.BOOK_CACHE_DIR, "${chapter.cid}_${chapter.url?.hashCode() ?: 0}.txt")

    /**
     * A directory with that name does not count.
     */
    @JvmStatic
    fun isCached(chapter: BookChapter): Boolean = cacheFile(chapter).isFile
}
