/*
 * Receives the book as a JSON extra, decodes it back to BookInfo, and fetches its chapters by bid
 * into BookCatalogAdapter. One view, tv_catalog_empty, is both the empty or failure message and
 * the retry button. showMessage hides the progress wheel and shows that view with text, and a tap
 * on it calls loadCatalog again. Each network callback checks isFinishing before touching views,
 * so a reply that arrives after the screen closes is dropped.
 */
package com.zalrabex.read.view.actvitity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zalrabex.read.R
import com.zalrabex.read.helper.GsonHelper
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.adapter.BookCatalogAdapter
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.widget.ProgressWheel
import com.zalrabex.reader.reading.ReadActivity
import com.zalrabex.recyclyerview.BaseRecyclerAdapter
import retrofit2.Call

/**
 * The chapter list of one book; a tap opens the reader at that chapter.
 */
class BookCatalogActivity : BaseActivity() {
    /**
     * Decoded from the KEY_BOOK extra in onCreate. It may be null, and every use checks it.
     */
    private var book: BookInfo? = null
    private val adapter = BookCatalogAdapter()

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_catalog)
        // initView hides the action bar, since hasActionBar returns false.
        initView()
        // Decoded before the click listener and loadCatalog read it.
        book = GsonHelper.fromJson(intent.getStringExtra(KEY_BOOK), BookInfo::class.java)

        findViewById<View>(R.id.catalog_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_catalog_title).text = book?.title
        val tip = intent.getStringExtra(KEY_TIP)
        val tipView = findViewById<TextView>(R.id.tv_catalog_tip)
        tipView.text = tip
        // The tip line is hidden when the extra is null or empty, so a book without a tip leaves
        // no blank row.
        tipView.visibility = if (TextUtils.isEmpty(tip)) View.GONE else View.VISIBLE

        val list = findViewById<RecyclerView>(R.id.rv_catalog)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View?, position: Int) {
                // A null item or a missing book ignores the tap instead of opening the reader.
                val chapter = this@BookCatalogActivity.adapter.getItem(position) ?: return
                val b = book ?: return
                ReadActivity.startWithChapter(this@BookCatalogActivity, b, chapter.cid, null)
            }
        })
        // Taps on the message view retry the load, which is how the failure text's retry works.
        findViewById<View>(R.id.tv_catalog_empty).setOnClickListener { loadCatalog() }
        loadCatalog()
    }

    private fun loadCatalog() {
        val bid = book?.bid
        // A missing book or an empty bid never makes a request; the message shows right away.
        if (TextUtils.isEmpty(bid)) {
            showMessage("暂无章节")
            return
        }
        // The message view is hidden while loading, so it cannot be tapped to start a second,
        // parallel request.
        findViewById<View>(R.id.tv_catalog_empty).visibility = View.GONE
        findViewById<ProgressWheel>(R.id.catalog_progress).visibility = View.VISIBLE
        // bid!! cannot fail here, because TextUtils.isEmpty returned false, which also rules out
        // null.
        APIManager.get().getApi().getBookCatalog(bid!!)
            .enqueue(object : ResponseResultCallback<List<BookChapter>>() {
                override fun onSuccess(call: Call<List<BookChapter>>?, data: List<BookChapter>?) {
                    // Stops when the activity is finishing, so no views of a closing screen are
                    // updated.
                    if (isFinishing) return
                    findViewById<ProgressWheel>(R.id.catalog_progress).visibility = View.GONE
                    adapter.setNewItems(data)
                    // A null or empty list still reaches the adapter first, then the message is
                    // shown over it.
                    if (data.isNullOrEmpty()) {
                        showMessage("暂无章节")
                    }
                }

                // A 204 reply has no body. It shows the same message as an empty list and leaves
                // the adapter as it was.
                override fun onResponse204(call: Call<List<BookChapter>>?) {
                    if (isFinishing) return
                    showMessage("暂无章节")
                }

                override fun onFail(call: Call<List<BookChapter>>?, error: APIError?) {
                    // super runs before the isFinishing check, so the base callback's own failure
                    // handling happens even for a closed screen.
                    super.onFail(call, error)
                    if (isFinishing) return
                    showMessage("加载失败，点击重试")
                }
            })
    }

    /**
     * Used for every end state except a non-empty list, and it always hides the progress wheel
     * first.
     */
    private fun showMessage(text: String) {
        findViewById<ProgressWheel>(R.id.catalog_progress).visibility = View.GONE
        val empty = findViewById<TextView>(R.id.tv_catalog_empty)
        empty.text = text
        empty.visibility = View.VISIBLE
    }

    companion object {
        private const val KEY_BOOK = "book"
        private const val KEY_TIP = "latest_chapter_tip"

        /**
         * fromReader tells whether the reader opened the list; the list is the same either way.
         */
        @JvmStatic
        fun start(context: Context?, book: BookInfo?, latestChapterTip: String?, fromReader: Boolean) {
            // Without a context or a book, nothing starts.
            if (context == null || book == null) return
            val intent = Intent(context, BookCatalogActivity::class.java)
            // The book travels as JSON text so that onCreate can decode it with GsonHelper.
            intent.putExtra(KEY_BOOK, GsonHelper.toJson(book))
            intent.putExtra(KEY_TIP, latestChapterTip)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. An Activity context keeps the new screen in its own task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
