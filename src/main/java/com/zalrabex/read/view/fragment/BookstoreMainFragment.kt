/*
 * Hosts the bookstore: a tab strip over a ViewPager whose pages come from a tab list fetched from
 * the server, plus a search bar that shows a hot search word. onViewCreated builds the page
 * adapter over the shared tabChannels list, links the tabs to the pager, and starts both requests.
 * When the tab request succeeds, the list is refilled, both adapters are notified, and the page
 * whose typeId matches the saved channel is selected. An empty answer or a failure shows an
 * inflated error layout whose reload button repeats the request.
 */
package com.zalrabex.read.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalrabex.common.util.CollectionUtils
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.R
import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.HotSearch
import com.zalrabex.read.model.bean.TabChannel
import com.zalrabex.read.view.actvitity.SearchActivity
import com.zalrabex.read.view.base.BaseFragment
import com.zalrabex.read.view.bookstore.BookstorePageAdapter

import kotlinx.android.synthetic.main.fragment_bookstore_layout.*

import retrofit2.Call

/**
 * 书库主页面的Fragment,起到一个主页面的作用
 *
 */
class BookstoreMainFragment:BaseFragment() {
    // 存放子Fragment的页面Adapter
    private var bookstorePageAdapter:BookstorePageAdapter? =null
    /**
     * Starts empty. Tabs are filled after getBookStoreTab succeeds, and then the adapters are
     * notified.
     */
    private var tabChannels: MutableList<TabChannel> = mutableListOf()

    /**
     * Looked up again from the error layout each time showErrorView runs.
     */
    private var btnReload: TextView? = null
    private var hintText: TextView? = null

    private var mErrorLayout: View? = null

    /**
     * Inflated with a null parent, so the root takes no layout params from the container.
     */
    override fun inflate(inflater: LayoutInflater?, container: ViewGroup?, saveInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_bookstore_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An error layout kept from a destroyed view is not in this one.
        mErrorLayout = null
        initPageSubFragment()
        search_view.setOnClickListener(object:View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, SearchActivity::class.java)
                startActivity(intent)
            }
        })
        // This request runs independently of the tab request; its result only fills the search
        // hint text.
        fetchAndUpdateSearchWord()
    }

    private fun fetchAndUpdateSearchWord() {
        val api = APIManager.get().api
        api.getHotSearch()
                .enqueue(object : ResponseResultCallback<HotSearch>() {
                    override fun onSuccess(rawResponse: Call<HotSearch>?, data: HotSearch?) {
                        showSearchWord(rawResponse, data)
                    }

                    private fun showSearchWord(r: Call<HotSearch>?, defaultSearchWord: HotSearch?) {
                        // Together these checks drop a late response once the fragment is no
                        // longer added to its activity.
                        if (isDetached) {
                            return
                        }
                        if (isAdded.not()) {
                            return
                        }
                        if (defaultSearchWord != null) {
                            // Looked up by id on each response and skipped when the fragment has
                            // no view.
                            val textView = view?.findViewById<TextView>(R.id.tv_search_word)
                            if (textView != null) {
                                textView.text = defaultSearchWord.defaultX
                            }
                        }
                    }
                })

    }

    private fun initPageSubFragment() {
        // The adapter is given the tabChannels list itself, so pages are added by refilling that
        // list and notifying the adapter.
        bookstorePageAdapter = BookstorePageAdapter(childFragmentManager, tabChannels)
        viewpager.adapter = bookstorePageAdapter
        tabs_bookstore.setViewPager(viewpager)
        fetchData()
    }


    private fun fetchData() {
        val api = APIManager.get().getApi()

        api.getBookStoreTab()
                .enqueue(object :ResponseResultCallback<List<TabChannel>>() {
                    override fun onSuccess(rawResponse: Call<List<TabChannel>>?, list: List<TabChannel>?) {
                        onTabsLoaded(rawResponse, list)
                    }

                    private fun onTabsLoaded(
                            rawResponse:Call<List<TabChannel>>?, list: List<TabChannel>?) {
                        if (this@BookstoreMainFragment.isAttach().not()){
                            return
                        }
                        if (list != null && CollectionUtils.isNotEmpty(list)) {
                            // Keeps every page alive off screen, e.g. five tabs gives an offscreen
                            // limit of 5.
                            viewpager.offscreenPageLimit = list.size
                            // A recreated view asks again, so the answer replaces the tabs.
                            tabChannels.clear()
                            tabChannels.addAll(list)
                            bookstorePageAdapter?.notifyDataSetChanged()
                            tabs_bookstore?.notifyDataSetChanged()
                            // Saved channel id, or 2 when nothing is stored. Every matching tab
                            // sets the current item, so among duplicates the last match wins; with
                            // no match the pager keeps its current page.
                            val tId = PreferencesUtil.get(AppConstants.CHANNEL_KEY, 2)
                            for (i in 0 until list.size) {
                                if (list[i].typeId.toInt() == tId) {
                                    viewpager.currentItem = i
                                }
                            }
                        } else {
                            // A null or empty list is handled the same way as a failed request.
                            showErrorView()
                        }
                    }

                    // Failures that arrive after the fragment is detached are ignored.
                    override fun onFail(rawResponse: Call<List<TabChannel>>?, error: APIError?) {
                        if (this@BookstoreMainFragment.isAttach().not()){
                            return
                        }
                        showErrorView()
                    }
                })
        
    }

    /**
     * The stub is inflated only on the first call, and later calls reuse the kept layout. Each
     * call sets the hint text again and attaches a reload listener.
     */
    fun showErrorView() {
        if (mErrorLayout == null) {
            mErrorLayout = viewstub_error_layout?.inflate()
        }
        
        hintText = mErrorLayout?.findViewById<View>(R.id.tv_hint) as TextView
        hintText?.text = "没有相关数据，请刷新"

        btnReload = mErrorLayout?.findViewById<View>(R.id.bt_reload) as TextView
        btnReload?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                fetchData()
                // The layout is hidden right after the retry starts; if the retry fails again,
                // showErrorView makes it visible once more.
                mErrorLayout?.visibility = View.GONE
            }
        })
        mErrorLayout?.visibility = View.VISIBLE
    }

}
