/*
 * Lists BookInfo items from BookListPresenter and opens BookDetailActivity with the tapped book's
 * bid. refreshData takes each result from the presenter and either replaces the items, keeps the
 * items already shown, reports an error or ends load-more. Refreshes requested through
 * reloadAnQueueRequest are delayed and merged on a Handler, which onDestroy clears.
 */
package com.zalrabex.read.view.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.common.util.EmptyUtils
import com.zalrabex.common.util.ViewUtils
import com.zalrabex.read.R
import com.zalrabex.read.presenter.BookListPresenter
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.actvitity.BookDetailActivity
import com.zalrabex.read.view.base.BaseListFragment
import com.zalrabex.read.view.adapter.BookListAdapter
import com.zalrabex.recyclyerview.BaseRecyclerAdapter
import com.zalrabex.recyclyerview.flexibledivider.HorizontalDividerDecoration
import com.orhanobut.logger.Logger

class CategoryBookListFragment : BaseListFragment<BookInfo, BookListPresenter, BookListAdapter>() {


    private var bookListAdapter: BookListAdapter? = null
    private val mHandler = Handler()
    /**
     * Refreshes only while isAttach is true. The field is nullable so that onDestroy can drop it.
     */
    private var mRefreshTask: Runnable? = object : Runnable {
        override fun run() {
            if (isAttach) {
                onRefresh()
            }
        }
    }

    override fun createPresenter(): BookListPresenter {
        return BookListPresenter(this)
    }

    override fun createAdapter(): BookListAdapter {
        bookListAdapter = BookListAdapter(R.layout.item_booklist_view)
        bookListAdapter?.setHeaderCount(0)
        return bookListAdapter as BookListAdapter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseRecyclerAdapter<*, *>, view: View?, i: Int) {
                // The cast allows null, and then the bid passed on is null as well.
                val book = adapter.data[i] as BookInfo?
                BookDetailActivity.start(context, book?.bid)
            }
        })
    }

    override fun refreshData(items: List<BookInfo>?, isDataLoaded: Boolean, err: APIError?) {
        Logger.t("Fragment").d("newIntent....")
        if (isShowLoading) {
            stopLoadingView()
        }
        // isSwipeLayoutEnable() returns false in this class, so this block never runs here.
        if (mSwipeRefreshLayout != null && isSwipeLayoutEnable()) {
            mSwipeRefreshLayout!!.isRefreshing = false
            mSwipeRefreshLayout!!.isEnabled = true
        }
        mListAdapter.setEnableLoadMore(isLoadMoreEnable())
        if (err != null) handleError(err)
        else if (EmptyUtils.isNotEmpty(items)) {
            // When the presenter reports isDataLoaded as false and the adapter already has items,
            // the incoming items are not applied and load-more is only marked complete.
            if (!isDataLoaded && mListAdapter.data != null && !mListAdapter.data.isEmpty()) {
                // The list already has items: stop scrolling and keep them
                mRecyclerView?.stopScroll()
                Logger.t("Fragment").d("newIntent..notifyDataSetChanged..")
                mListAdapter.loadMoreComplete()
                return
            }
            Logger.t("Fragment").d("newIntent..setNewItems..")
            // Otherwise the incoming items replace whatever the adapter held.
            mListAdapter.setNewItems(items)
            mListAdapter.loadMoreComplete()
        } else {
            // With no items, the result is shown as an error with no APIError while the presenter
            // can still load, and otherwise load-more is marked as finished.
            if (mPresenter.canLoadData()) {
                handleError(null)
            } else {
                mListAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * Draws 1dp dividers with margins of 108dp and 0.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return HorizontalDividerDecoration.Builder(context)
                .setMargin(ConvertUtils.dp2px(108f), 0)
                .setDividerSize(ConvertUtils.dp2px(1f))
                .setDividerColor(R.color.comment_divider)
                .setVisibilityProvider { position, _ ->
                    var shouldHide = false
                    if (bookListAdapter?.headerLayoutCount!! > 0 && position == 0 && bookListAdapter?.itemCount != null && position == bookListAdapter?.itemCount!!) {
                        shouldHide = true
                    }
                    shouldHide
                }
                .build()
    }

    override fun onRefresh() {
        super.onRefresh()
        // A refresh sets the error view gone and shows the normal loading view, which this class
        // uses because useNormalLoading() returns true.
        ViewUtils.setGone(mErrorView, true)
        ViewUtils.setGone(mNormalLoading, false)
    }

    fun reloadAnQueueRequest() {
        // Removing the pending task first merges bursts of calls: calls at 0 ms and 200 ms give a
        // single refresh at 500 ms.
        mHandler.removeCallbacks(mRefreshTask)
        mHandler.postDelayed(mRefreshTask, 300)
    }

    override fun useNormalLoading(): Boolean {
        return true
    }


    override fun isSwipeLayoutEnable(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending post, so neither the refresh nor anything else queued on this
        // Handler runs after destroy.
        mHandler.removeCallbacksAndMessages(null)
        mRefreshTask = null
    }

    /**
     * Scrolls to the first item 50 ms later, and does nothing when the list view has not been
     * created.
     */
    fun scrollByTop() {
        if (mRecyclerView == null) return
        mRecyclerView?.postDelayed(object : Runnable {
            override fun run() {
                mRecyclerView?.scrollToPosition(0)
            }
        }, 50)

    }
}
