/*
 * Shows one bookstore page, chosen by the type id passed to createWithType, as a list of BookStore
 * modules loaded by BookstorePresenter five at a time. When AdManager.isBookstoreAdEnabled() is
 * true, a feed ad is requested and one ad from the result, picked at random, is wrapped as a
 * FeedAdBookStore and given to the presenter through addAdItem. On first load the page data is
 * requested only after the ad call answers, while a refresh reloads the list at once and adds the
 * ad when it arrives.
 */
package com.zalrabex.read.view.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import com.zalrabex.common.util.Abase
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.read.R
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.presenter.BookstorePresenter
import com.zalrabex.read.model.bean.BookStore
import com.zalrabex.read.view.base.BaseListFragment
import com.zalrabex.read.view.bookstore.BookstoreAdapter
import com.zalrabex.reader.ad.AdManager
import com.zalrabex.recyclyerview.flexibledivider.HorizontalDividerDecoration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd

class BookstoreSubFragment : BaseListFragment<BookStore, BookstorePresenter, BookstoreAdapter>() {


    private var pageId: String? = null
    private val mBookStoreList = ArrayList<BookStore>()
    private var bookStoreSubAdapter: BookstoreAdapter? = null

    /**
     * Keeps its own adapter reference so the divider provider in getItemDecoration can look up
     * items by position.
     */
    override fun createAdapter(): BookstoreAdapter? {
        bookStoreSubAdapter = BookstoreAdapter(mBookStoreList, attachActivity)
        // The listener returns whether the banner item's url equals a fixed marker string, and
        // does nothing else.
        bookStoreSubAdapter!!.setBannerClickListener { item, _ ->
            TextUtils.equals(item.url, "baidu_ad")
        }
        return bookStoreSubAdapter
    }

    override fun createPresenter(): BookstorePresenter {
        val arguments = arguments
        if (arguments != null) {
            pageId = arguments.getString(TYPE_ID)
        }
        return BookstorePresenter(this, pageId)
    }

    override fun initData() {
        // Skips work when the presenter already holds data, so coming back to the page does not
        // reload it.
        if (mPresenter.isDataLoaded) {
            return
        }
        if (mPresenter.canLoadData()) {
            if (isShowLoading) {
                startLoadingView()
            }
            isEnd = false
            fetchAdAndLoadAllData(attachActivity)
        }
    }


    override fun onRefresh() {
        super.onRefresh()
        // super.onRefresh() reloads the list on its own. The ad arrives later, so the adapter must
        // be told about it explicitly. The ad follows the same switch as on first load.
        if (AdManager.isBookstoreAdEnabled()) {
            fetchAd()
        }
    }

    private fun fetchAd() {
        val slot = AdSlot.Builder()
            .setCodeId(AdManager.mainDialogCodeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()
        AdSdkManager.getInstance(Abase.getContext()).createAdNative(attachActivity).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
            override fun onError(i: Int, s: String) {
                Log.d("wtf", "load ad error " + i + " " + s)
            }

            override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
                // The callback can arrive after the fragment has left its activity, and then the
                // presenter and adapter are not touched.
                if (isDetached || !isAdded) {
                    return
                }
                Log.d("wtf", "load ad finish ${list?.size}")
                if (list != null && list.isNotEmpty()) {
                    // Picks one ad at random: with 3 ads, Math.random() * 3 lies in [0, 3) and
                    // toInt() yields index 0, 1 or 2.
                    val randomPosition = Math.random() * list.size
                    val adItem = FeedAdBookStore(list[randomPosition.toInt()])
                    mPresenter.addAdItem(adItem)
                    mListAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun fetchAdAndLoadAllData(activity: Activity) {
        if (AdManager.isBookstoreAdEnabled()) {
            val slot = AdSlot.Builder()
                .setCodeId(AdManager.mainDialogCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build()
            AdSdkManager.getInstance(Abase.getContext()).createAdNative(attachActivity).loadFeedAd(slot, object : TTAdNative.FeedAdListener {
                override fun onError(i: Int, s: String) {
                    Log.d("wtf", "load ad error " + i + " " + s)
                    // A failed ad request still loads the page, only without an ad.
                    mPresenter.loadData(limit, true)
                }

                override fun onFeedAdLoad(list: MutableList<TTFeedAd>?) {
                    // If the fragment is no longer attached, the page data is not requested at
                    // all.
                    if (isDetached || !isAdded) {
                        return
                    }
                    Log.d("wtf", "load ad finish ${list?.size}")
                    // Page data is requested before the ad item is added to the presenter, and no
                    // adapter refresh is issued here.
                    mPresenter.loadData(limit, true)
                    if (list != null && list.isNotEmpty()) {
                        val randomPosition = Math.random() * list.size
                        val adItem = FeedAdBookStore(list[randomPosition.toInt()])
                        mPresenter.addAdItem(adItem)
                    }
                }
            })
        } else {
            // With ads switched off the page loads straight away, using the limit of 5 from
            // getLimit.
            mPresenter.loadData(limit, true
            )
        }
    }




    /**
     * Wraps a feed ad as a BookStore so it can sit in the same list as the page modules, with the
     * module name taken from the ad title.
     */
    class FeedAdBookStore(val ad: TTFeedAd) : BookStore() {

        init {
            module = ModuleBean()
            module.name = ad.title
            module.templateId = 999  //设置一个不可能存在的id
        }
    }


    /**
     * Draws 8dp dividers, hidden for an item whose module name is empty or whose templateId is 1
     * or 2. A missing item or module counts as an empty name, so its divider is hidden too, while
     * an ad with a title (templateId 999) keeps its divider.
     */
    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        return HorizontalDividerDecoration.Builder(context)
            .setDividerSize(ConvertUtils.dp2px(8f))
            .setDividerColor(R.color.textColor16)
            .setVisibilityProvider { position, _ ->
                var shouldHide = false
                if (position >= 0) {
                    val bookStore = bookStoreSubAdapter?.getItem(position)
                    val head = bookStore?.module
                    val title = head?.name
                    val templateId = head?.templateId
                    if (TextUtils.isEmpty(title) || templateId == 1 || templateId == 2) {
                        return@setVisibilityProvider true
                    }
                }
                shouldHide
            }
            .build()
    }

    override fun isLoadMoreEnable(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_list_toolbar
    }


    override fun getLimit(): Int {
        return 5
    }

    companion object {
        private const val TYPE_ID = "type_id"
        /**
         * Stores the page type under TYPE_ID, which createPresenter reads back as pageId and
         * passes to BookstorePresenter.
         */
        fun createWithType(type: String): BookstoreSubFragment {
            val args = Bundle()
            args.putString(TYPE_ID, type)
            return BaseListFragment.newInstance(BookstoreSubFragment::class.java, args)
        }
    }
}
