/*
 * Fetches a chapter's text through the shared API service on the io scheduler and writes it to the
 * file that ChapterCacheChecker names. It then posts a ChapterEvent through EventDispatcher on the
 * main thread. Holding the Context only weakly lets a closed screen be collected while the
 * download runs, and the check before posting is the only use of it.
 */
package com.zalrabex.read.launcher

import android.content.Context
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.read.event.ChapterEvent
import com.zalrabex.read.event.EventDispatcher
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.reader.util.ChapterCacheChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference

/**
 * Opens chapters whose text is not cached yet.
 */
object ChapterLauncher {

    /**
     * Downloads the chapter's text into the cache, then posts a ChapterEvent carrying the chapter
     * on the main thread; the open reader moves to it. Nothing is posted once the screen that asked
     * is gone. A failed download is reported with a toast.
     */
    fun openChapter(context: WeakReference<Context>, book: BookInfo, chapter: BookChapter) {
        APIManager.get().getApi().getChapterContent(chapter.url)
            .subscribeOn(Schedulers.io())
            .map { body ->
                // Written to a side file first, so a half-written chapter never counts as cached.
                val file = ChapterCacheChecker.cacheFile(chapter)
                val part = File(file.path + ".part").apply { parentFile?.mkdirs() }
                // body.string() reads the whole answer into memory. A read or write failure here
                // goes to the error callback and shows the toast.
                part.writeText(body.string())
                part.renameTo(file)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Only the event depends on the context: the written file stays in place whether
                // or not the screen still exists.
                if (context.get() != null) {
                    val event = ChapterEvent()
                    event.code = ChapterEvent.CHAPTER_EVENT_CODE
                    event.data = chapter
                    EventDispatcher.getInstance().post(event)
                }
            }, { ToastUtils.showShort("章节加载失败") })
    }
}
