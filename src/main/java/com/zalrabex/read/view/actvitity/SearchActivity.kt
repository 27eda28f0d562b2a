/*
 * Keeps one active query, the next offset and the last Call. search resets all three. loadPage
 * fetches pages of LIMIT books, and the adapter also calls it when the list reaches its end. Each
 * reply is compared with the query that sent it, so an answer to an older search is dropped
 * instead of mixing into the new list. showPage replaces or appends depending on offset and tells
 * the adapter whether more pages exist. onDestroy cancels any request still running.
 */
package com.zalrabex.read.view.actvitity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalrabex.read.R
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.adapter.BookListAdapter
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.widget.ProgressWheel
import com.zalrabex.recyclyerview.BaseRecyclerAdapter
import retrofit2.Call

/**
 * Searches books by name, a page at a time; a result opens its detail screen. An empty query is
 * not sent.
 */
class SearchActivity : BaseActivity() {
    private val adapter = BookListAdapter(R.layout.item_booklist_view)
    /** The query whose pages the list shows. */
    private var query: String = ""
    /**
     * The number of books already shown for the query, which is also the offset of the next page;
     * for example, after two full pages it is 40.
     */
    private var offset = 0
    /**
     * Kept so that a new search or onDestroy can cancel it.
     */
    private var call: Call<List<BookInfo>>? = null

    override fun hasActionBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        initView()

        findViewById<View>(R.id.search_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_search).setOnClickListener { search() }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search()
                    return true
                }
                return false
            }
        })

        val list = findViewById<RecyclerView>(R.id.rv_search_result)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setEnableLoadMore(true)
        // Load-more calls loadPage at the current offset. Before any search the query is empty, so
        // loadPage returns at once.
        adapter.setOnLoadMoreListener(object : BaseRecyclerAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadPage()
            }
        })
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View?, position: Int) {
                val book = this@SearchActivity.adapter.getItem(position) ?: return
                BookDetailActivity.start(this@SearchActivity, book.bid)
            }
        })
    }

    /**
     * Starts a new search for the text in the field; blank text sends nothing.
     */
    private fun search() {
        val text = findViewById<EditText>(R.id.et_search).text.toString().trim()
        if (text.isEmpty()) return
        // Cancelling the old request first keeps its reply out of the new list. The query check in
        // the callbacks catches a reply already on its way.
        call?.cancel()
        query = text
        offset = 0
        // The list and offset are cleared before the request, so showPage treats the first reply
        // as page one.
        adapter.setNewItems(null)
        findViewById<View>(R.id.tv_search_empty).visibility = View.GONE
        findViewById<ProgressWheel>(R.id.search_progress).visibility = View.VISIBLE
        loadPage()
    }

    /**
     * Asks for the page of the current query that starts at offset.
     */
    private fun loadPage() {
        if (query.isEmpty()) return
        // The query is captured now so each callback can compare it with the query current at
        // reply time.
        val requested = query
        val c = APIManager.get().getApi().getSearchResult(requested, offset, LIMIT)
        // Every page request overwrites call, so a cancel always reaches the latest one.
        call = c
        c.enqueue(object : ResponseResultCallback<List<BookInfo>>() {
            override fun onSuccess(call: Call<List<BookInfo>>?, data: List<BookInfo>?) {
                if (isFinishing || requested != query) return
                showPage(data.orEmpty())
            }

            override fun onResponse204(call: Call<List<BookInfo>>?) {
                if (isFinishing || requested != query) return
                showPage(emptyList())
            }

            override fun onFail(call: Call<List<BookInfo>>?, error: APIError?) {
                super.onFail(call, error)
                // A cancelled call arrives as a failure. It is ignored, so a new search or a
                // closed screen shows no error.
                if (isFinishing || requested != query || call?.isCanceled == true) return
                findViewById<ProgressWheel>(R.id.search_progress).visibility = View.GONE
                // The same page is asked again at the next end of the list.
                adapter.loadMoreComplete()
                // Only a failed first page shows the error text; a failed later page keeps the
                // rows already shown.
                if (offset == 0) {
                    showEmpty("搜索失败，请重试")
                }
            }
        })
    }

    private fun showPage(books: List<BookInfo>) {
        findViewById<ProgressWheel>(R.id.search_progress).visibility = View.GONE
        // offset 0 means the first page of this query, which replaces the list; later pages are
        // appended.
        if (offset == 0) {
            adapter.setNewItems(books)
            if (books.isEmpty()) {
                showEmpty("没有找到相关书籍")
            }
        } else {
            adapter.addData(books)
        }
        // Advanced by the number of books actually received; for example, 20 + 13 = 33 after a
        // short second page.
        offset += books.size
        // A page shorter than LIMIT counts as the last one and stops load-more, as 13 < 20 does. A
        // full page of 20 keeps load-more on, and a following empty page or 204 then ends it.
        if (books.size < LIMIT) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
    }

    private fun showEmpty(text: String) {
        val empty = findViewById<TextView>(R.id.tv_search_empty)
        empty.text = text
        empty.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Cancelling here stops a late reply from touching views of a destroyed screen; onFail
        // ignores cancelled calls.
        call?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val LIMIT = 20
    }
}
