/*
 * Reads the book from a JSON extra, gets the PageLoader from the PageView and requests the
 * catalog. The answer goes to openBook on the UI thread, which chooses where reading starts. A
 * chapter that is not cached opens later, when its ChapterEvent arrives through the event bus
 * registration made in onCreate. Volume keys can turn pages, and the reading record is saved at
 * every pause.
 */
package com.zalrabex.reader.reading

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import com.zalrabex.read.R
import com.zalrabex.read.event.ChapterEvent
import com.zalrabex.read.event.EventDispatcher
import com.zalrabex.read.helper.GsonHelper
import com.zalrabex.read.launcher.ChapterLauncher
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.reader.data.ReadingRecordRepo
import com.zalrabex.reader.reading.widget.PageLoader
import com.zalrabex.reader.reading.widget.PageView
import com.zalrabex.reader.setting.ReadSettingDialog
import com.zalrabex.reader.setting.ReadSettingManager
import com.zalrabex.reader.util.ChapterCacheChecker
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import java.lang.ref.WeakReference

/**
 * The reading screen: loads the book's catalog, opens it where it was last read (or at the
 * chapter given), and shows the settings dialog on a tap in the middle of the page.
 */
class ReadActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_BOOK = "book"
        private const val EXTRA_CHAPTER_ID = "chapter_id"

        /**
         * Opens without a chapter id, so openBook falls back to the saved record or to the first
         * chapter.
         */
        fun start(context: Context?, book: BookInfo?) = startWithChapter(context, book, null, null)

        /** Opens the book at the chapter with id cid; extra is added to the intent's extras. */
        fun startWithChapter(context: Context?, book: BookInfo?, cid: String?, extra: Bundle?) {
            if (context == null || book == null) return
            val intent = Intent(context, ReadActivity::class.java)
                .putExtra(EXTRA_BOOK, GsonHelper.toJson(book))
                .putExtra(EXTRA_CHAPTER_ID, cid)
            if (extra != null) intent.putExtras(extra)
            // Starting an activity from a context that is not an activity requires a new task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var book: BookInfo
    private lateinit var pageView: PageView
    private lateinit var pageLoader: PageLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val book = GsonHelper.fromJson(intent.getStringExtra(EXTRA_BOOK), BookInfo::class.java)
        // If the book cannot be read back from the extra, the screen closes. Returning early
        // leaves the lateinit fields unset, and onPause and onDestroy check for that.
        if (book == null) {
            finish()
            return
        }
        this.book = book
        setContentView(R.layout.activity_read)
        pageView = findViewById(R.id.read_pv_page)
        pageLoader = pageView.getOrCreatePageProvider(book)
        pageView.setTouchListener(touchListener)
        EventDispatcher.getInstance().register(this)
        APIManager.get().getApi().getBookCatalog(book.bid).enqueue(object : ResponseResultCallback<List<BookChapter>>() {
            override fun onSuccess(call: Call<List<BookChapter>>?, data: List<BookChapter>?) {
                // A null catalog becomes an empty list, and the copy gives openBook a mutable
                // list.
                runOnUiThread { openBook(ArrayList(data ?: emptyList())) }
            }

            override fun onFail(call: Call<List<BookChapter>>?, error: APIError?) {
                super.onFail(call, error)
                // runOnUiThread runs the block at once when it is already on the UI thread and
                // posts it otherwise.
                runOnUiThread { pageLoader.showError() }
            }
        })
    }

    /**
     * Goes to the chapter asked for, else to the reading record's chapter (restoring its page),
     * else to the first chapter. An uncached chapter is fetched first; its ChapterEvent opens it.
     */
    private fun openBook(chapters: MutableList<BookChapter>) {
        // The catalog may arrive after the user has left, and then nothing is loaded.
        if (isFinishing) return
        pageLoader.setChapters(chapters)
        pageLoader.prepare()
        if (chapters.isEmpty()) {
            // With no chapters, the loader is still asked to load pages, and no chapter is chosen.
            pageLoader.loadPages()
            return
        }
        var chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID)
        // An explicit chapter wins. The saved record is consulted only when none was given, and
        // the record's position is restored before the chapter opens.
        if (chapterId.isNullOrEmpty()) {
            val record = ReadingRecordRepo.getInstance().getRecord(book.bid)
            if (record != null) {
                pageLoader.restoreReadingRecord(record)
                chapterId = record.chapterId
            }
        }
        // indexOfFirst gives -1 when the id is null or not in the catalog, and coerceAtLeast turns
        // that into 0, the first chapter.
        val index = chapters.indexOfFirst { it.cid == chapterId }.coerceAtLeast(0)
        if (ChapterCacheChecker.isCached(chapters[index])) {
            pageLoader.setChapterIndex(index)
        } else {
            // Only a weak reference to this activity is handed over, and the page opens later
            // through onChapterEvent.
            ChapterLauncher.openChapter(WeakReference(this), book, chapters[index])
        }
    }

    @Subscribe
    fun onChapterEvent(event: ChapterEvent) {
        // Events with other codes are ignored, and the loader finds the chapter by its cid.
        if (event.code == ChapterEvent.CHAPTER_EVENT_CODE) pageLoader.jumpToChapter(event.data.cid)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys turn pages only when this setting is on, and the page turn's result decides
        // whether the key is consumed. Otherwise the keys go to the default handling.
        if (ReadSettingManager.getInstance().isVolumeKeyPaging) {
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> return pageView.turnToPrevPage()
                KeyEvent.KEYCODE_VOLUME_DOWN -> return pageView.turnToNextPage()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // The check covers a screen that finished in onCreate before the loader existed.
        if (::pageLoader.isInitialized) pageLoader.saveReadingRecord()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::pageLoader.isInitialized) {
            // Unregistering sits inside the same check because registration happens only after
            // pageLoader is set.
            EventDispatcher.getInstance().unregister(this)
            pageLoader.destroy()
        }
    }

    /**
     * Property initialisers run at construction, so this listener exists before onCreate hands it
     * to pageView. pageLoader is read only when a tap happens.
     */
    private val touchListener = object : PageView.TouchListener {
        override fun onTouchDown(x: Int, y: Int): Boolean = true
        override fun onTouchUp(x: Int, y: Int) {}
        override fun onTouchMove(x: Int, y: Int) {}
        override fun onTouchCancel() {}
        override fun onSelectionEnd(x: Int, y: Int) {}
        override fun onLongPressCheck(x: Int, y: Int, flag: Boolean): Boolean = false
        override fun onCenterAreaTap() {
            // Builds a fresh settings dialog on every centre tap, bound to this screen's loader.
            ReadSettingDialog(this@ReadActivity, pageLoader).show()
        }
        override fun onPageTurnEnd() {}
        override fun onPrevPageRequest() {}
        override fun onNextPageRequest() {}
        override fun onDragMove(x: Int, y: Int) {}
    }
}
