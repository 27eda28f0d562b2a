/*
 * Supplies PageLoader with chapter text from files: a chapter counts as available only when its
 * cache file exists, and its text is read from that file.
 */
package com.zalrabex.reader.reading.widget

import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.reader.util.ChapterCacheChecker
import java.io.BufferedReader

/**
 * The PageLoader of a book whose chapter texts are cached as files (see ChapterCacheChecker).
 */
class BookPageProvider(pageView: PageView, book: BookInfo) : PageLoader(pageView, book) {

    /** Marks the catalog given to setChapters as loaded, so pages can be loaded from it. */
    override fun prepare() {
        // Nothing is downloaded or parsed here; the catalog already set is taken as complete and
        // handed to the callback at once.
        chaptersLoaded = true
        pageCallback?.onChaptersLoaded(chapters)
    }

    override fun isChapterAvailable(chapter: BookChapter): Boolean = ChapterCacheChecker.isCached(chapter)

    /**
     * The caller owns the returned reader and must close it; a missing file throws
     * FileNotFoundException, so isChapterAvailable comes first.
     */
    override fun openChapterReader(chapter: BookChapter): BufferedReader =
        ChapterCacheChecker.cacheFile(chapter).bufferedReader()
}
