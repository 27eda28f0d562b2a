/*
 * Shows one book store page as a list of BookStore modules. The page id is read from the arguments
 * in onCreate, and createPresenter passes it to the PageStorePresenter together with an optional
 * title view. The adapter is kept in a field so the divider rule can look up the module at each
 * position. The base list class is given the layout, the decoration and a limit of 5.
 */
package com.zalrabex.read.view.fragment

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.TextView
import com.zalrabex.common.util.ConvertUtils
import com.zalrabex.read.R
import com.zalrabex.read.presenter.PageStorePresenter
import com.zalrabex.read.model.bean.BookStore
import com.zalrabex.read.view.base.BaseListFragment
import com.zalrabex.read.view.bookstore.BookstoreAdapter
import com.zalrabex.recyclyerview.flexibledivider.FlexibleDividerDecoration
import com.zalrabex.recyclyerview.flexibledivider.HorizontalDividerDecoration

class PageStoreFragment : BaseListFragment<BookStore, PageStorePresenter, BookstoreAdapter>() {

    private var bookStoreSubAdapter: BookstoreAdapter? = null
    private var pageId: String? = null
    private var pagePresenter: PageStorePresenter? = null
    private var titleTextView: TextView? = null

    /**
     * The presenter receives this view only when createPresenter builds it, so a view set later
     * does not reach it.
     */
    fun setTitleTextView(titleTextView: TextView) {
        this.titleTextView = titleTextView
    }

    companion object {
        const val PAGE_ID = "page_id"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pageId = it.getString(PageStoreFragment.PAGE_ID)
        }
    }

    /**
     * Starts empty, and the adapter is built around this list.
     */
    private var mBookStoreList: List<BookStore> = ArrayList()
    override fun createAdapter(): BookstoreAdapter {
        bookStoreSubAdapter = BookstoreAdapter(mBookStoreList, attachActivity)
        return bookStoreSubAdapter!!
    }

    override fun createPresenter(): PageStorePresenter {
        pagePresenter = PageStorePresenter(this, pageId, titleTextView)
        return pagePresenter!!
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration {
        // Dividers are 8 dp high. When the adapter is not yet set or the item is null, the module
        // name is null, so the divider is hidden as well.
        return HorizontalDividerDecoration.Builder(context).setDividerSize(ConvertUtils.dp2px(8f)).setDividerColor(R.color.textColor16).setVisibilityProvider(object : FlexibleDividerDecoration.VisibilityProvider {
            override fun shouldHideDivider(position: Int, parent: RecyclerView?): Boolean {
                var bookStore: BookStore? = null
                if (bookStoreSubAdapter != null) {
                    bookStore = bookStoreSubAdapter!!.getItem(position)
                }
                val module = bookStore?.module
                val moduleName = module?.name
                val modelTemplateId = module?.templateId
                // no divider for modules without a name or with template 1 or 2
                return TextUtils.isEmpty(moduleName)
                        || (null != modelTemplateId && 1 == modelTemplateId) || (null != modelTemplateId && modelTemplateId == 2)
            }
        }
        ).build()
    }

    override fun getLayoutId(): Int {
        return R.layout.page_layout
    }

    override fun getLimit(): Int {
        return 5
    }
}
