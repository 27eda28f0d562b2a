/*
 * Shows a book category browser with three CategorySelectedView rows: one picks a category, one a
 * serial status and one a pay type. Each pick writes one key of mParamMap ("cid", "status",
 * "free") and the matching mCur* item, then hands the map to the embedded CategoryBookListFragment
 * and reloads it. The status and pay rows are filled locally, while the category row waits for an
 * asynchronous categories request. When that request returns, the stored cid selects a tab and
 * names the current category. A fully collapsed app bar reveals a small tab that summarizes the
 * three picks, and tapping it expands the bar and scrolls the list to the top.
 */
package com.zalrabex.read.view.fragment

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalrabex.common.util.StringUtils
import com.zalrabex.read.R
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.Category
import com.zalrabex.read.view.base.BaseFragment
import com.zalrabex.read.view.widget.CategorySelectedView
import retrofit2.Call

class CategoryFragment : BaseFragment() {

    var mCategorySelectView: CategorySelectedView? = null
    var mBookStatusSelectView: CategorySelectedView? = null
    var mBookPayTypeSelectedView: CategorySelectedView? = null
    var mBookListFragment: CategoryBookListFragment? = null
    /**
     * Query parameters shared with the book list presenter; each selector overwrites only its own
     * key, and the whole map is passed again on every refresh.
     */
    val mParamMap = HashMap<String, String>()
    /**
     * These items only feed the small tab label; they start as "全部" items whose ids match the map
     * defaults.
     */
    var mCurPayStatus: Category? = null
    var mCurSerialStatus: Category? = null
    var mCurCategory: Category? = null

    /**
     * With no "cid" argument and no pick, cid is 9999 and status and free are 0, so the label
     * reads just "全部".
     */
    init {
        mParamMap["cid"] = 9999.toString()
        mParamMap["status"] = 0.toString()
        mParamMap["free"] = 0.toString()
        mCurPayStatus = Category(0, "全部")
        mCurSerialStatus = Category(0, "全部")
        mCurCategory = Category(9999, "全部")
    }

    override fun inflate(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-empty "cid" argument replaces the default query id. mCurCategory and the label
        // follow once categories arrive in setSmallTextByCid.
        var cid: String? = null
        arguments?.let {
            cid = it.getString("cid")
        }
        cid.let {
            if (!TextUtils.isEmpty(it)) {
                mParamMap["cid"] = it!!
            }
        }
        mCategorySelectView = getView()!!.findViewById(R.id.category_select_view)
        mBookStatusSelectView = getView()!!.findViewById(R.id.book_serial_status_select_view)
        mBookPayTypeSelectedView = getView()!!.findViewById(R.id.book_paid_type_select_view)
        val mSmallTabText = getView()!!.findViewById<TextView>(R.id.tv_small_tab_text)
        mSmallTabText.text = assembleSmallTabDisplayStr()

        // An offset of 0 means fully expanded, so the small tab hides. It shows only once |i|
        // reaches the total scroll range, and offsets in between leave it as it was.
        getView()!!.findViewById<AppBarLayout>(R.id.appbar_layout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                appBarLayout?.let {
                    if (0 == i) {
                        val mSmallTabLayout = getView()!!.findViewById<RelativeLayout>(R.id.small_tab)
                        mSmallTabLayout.visibility = View.GONE
                    } else {
                        if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                            val mSmallTabLayout = getView()!!.findViewById<RelativeLayout>(R.id.small_tab)
                            mSmallTabLayout.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // All three listeners keep the same order: map key, then label item, then refresh, so the
        // label and the request see the new pick together.
        getView()!!.findViewById<CategorySelectedView>(R.id.category_select_view)!!.setSelectListener(object : CategorySelectedView.SelectListener {
            override fun onSelected(item: Category) {
                mParamMap.put("cid", item.id.toString())
                mCurCategory = item
                resetAndRefreshBookList()
            }
        })

        getView()!!.findViewById<CategorySelectedView>(R.id.book_serial_status_select_view)!!.setSelectListener(object : CategorySelectedView.SelectListener {
            override fun onSelected(item: Category) {
                mParamMap["status"] = item.id.toString()
                mCurSerialStatus = item
                resetAndRefreshBookList()
            }
        })

        getView()!!.findViewById<CategorySelectedView>(R.id.book_paid_type_select_view)!!.setSelectListener(object : CategorySelectedView.SelectListener {
            override fun onSelected(item: Category) {
                mParamMap["free"] = item.id.toString()
                mCurPayStatus = item
                resetAndRefreshBookList()
            }
        })
        this.initBookSerialTypeView()
        // The list fragment comes from the layout, and its presenter holds the current params
        // before any selector fires.
        childFragmentManager.findFragmentById(R.id.category_book_list).let {
            mBookListFragment = it as CategoryBookListFragment?
            mBookListFragment?.presenter?.setParams(mParamMap)
        }
        fetchCatagoryData()

        getView()!!.findViewById<RelativeLayout>(R.id.small_tab).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: View?) {
                mBookListFragment ?: return
                getView()!!.findViewById<AppBarLayout>(R.id.appbar_layout).setExpanded(true)
                mBookListFragment?.scrollByTop()
            }
        })


    }

    private fun fetchCatagoryData() {
        val manager = APIManager.get()
        // Only the success path is handled here; the result fills the category row and turns the
        // stored cid into a name.
        manager.api.getCategoriesCallable().enqueue(object : ResponseResultCallback<List<Category>>() {
            override fun onSuccess(call: Call<List<Category>>?, response: List<Category>?) {
                handleCategories(call, response)
            }

            protected fun handleCategories(call: Call<*>?, categories: List<Category>?) {
                // The response arrives asynchronously, so views are not touched once the fragment
                // is detached or its view is gone.
                if (isDetached || view == null) {
                    return
                }
                mCategorySelectView?.visibility = View.VISIBLE
                mBookPayTypeSelectedView?.visibility = View.VISIBLE
                mBookStatusSelectView?.visibility = View.VISIBLE
                mCategorySelectView?.setData(categories)

                var mSelectedId = mParamMap.get("cid")
                if (!TextUtils.isEmpty(mSelectedId)) {
                    setSmallTextByCid(categories, mSelectedId)
                    // The tab is selected in a post so it runs after work that setData queued on
                    // the view. The cid is read from the map again at run time, so a pick made in
                    // between wins.
                    mCategorySelectView?.post({
                        mCategorySelectView?.setSelectTabByCid(mParamMap["cid"]!!.toInt())
                    })
                }
            }
        })
    }

    /**
     * Checks each top-level category and, for non-matching ones, its children. The outer loop does
     * not stop on a match, so a later match overwrites mCurCategory and the label, which shows
     * only the category name.
     */
    private fun setSmallTextByCid(categories: List<Category>?, mSelectedId: String?) {
        categories?.let {
            for (category in categories) {
                if (TextUtils.equals(mSelectedId, category.id.toString())) {
                    mCurCategory = category
                    getView()!!.findViewById<TextView>(R.id.tv_small_tab_text)?.let {
                        it.text = category.name
                    }
                } else {
                    val children = category.children
                    for (cat in children!!) {
                        if (TextUtils.equals(mSelectedId, cat.id.toString())) {
                            mCurCategory = cat
                            getView()!!.findViewById<TextView>(R.id.tv_small_tab_text)?.let {
                                it.text = cat.name
                            }
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after every pick: it rebuilds the label, re-sends the same map and asks the list to
     * reload.
     */
    private fun resetAndRefreshBookList() {
        val mSmallTabText = getView()!!.findViewById<TextView>(R.id.tv_small_tab_text)
        mSmallTabText.text = assembleSmallTabDisplayStr()
        mBookListFragment?.presenter?.setParams(mParamMap)
        mBookListFragment?.reloadAnQueueRequest()
    }

    /**
     * Joins the three names with " · " and drops "全部" parts. Three "全部" give "全部", and "全部 · 完本 ·
     * 免费" loses "全部 · " to give "完本 · 免费". "A · 全部 · 全部" becomes "A · 全部" after the replace and is
     * then cut to "A", while "A · 连载 · 全部" is cut to "A · 连载".
     */
    private fun assembleSmallTabDisplayStr(): String {
        var textBuilder: StringBuilder = StringBuilder()
        if (mCurCategory != null) {
            textBuilder.append(mCurCategory!!.name)
        } else {
            textBuilder.append("")
        }
        textBuilder.append(" · ")
        if (mCurSerialStatus != null) {
            textBuilder.append(mCurSerialStatus!!.name)
        } else {
            textBuilder.append("")
        }
        textBuilder.append(" · ")
        if (mCurPayStatus != null) {
            textBuilder.append(mCurPayStatus!!.name)
        } else {
            textBuilder.append("")
        }
        if (StringUtils.equals("全部" + " · " + "全部" + " · " + "全部", textBuilder.toString())) {
            return "全部"
        }

        var mSmallTextRegexStr = textBuilder.toString().replace(Regex("全部 · "), "")
        if (mSmallTextRegexStr.contains("全部")) {
            var index = mSmallTextRegexStr.indexOf(" · 全部")
            return mSmallTextRegexStr.substring(0, index)
        } else {
            return mSmallTextRegexStr
        }
    }

    private fun initBookSerialTypeView() {
        // These ids become the "status" value; they are listed in this order, so 完本 (2) comes
        // before 连载 (1).
        var data = ArrayList<Category>()
        data.add(Category(0, "全部"))
        data.add(Category(2, "完本"))
        data.add(Category(1, "连载"))
        mBookStatusSelectView?.setData(data)
        // The "free" values the server takes: 0 all, 1 free only, 2 paid only.
        mBookPayTypeSelectedView?.setData(arrayListOf(Category(0, "全部"), Category(1, "免费"), Category(2, "付费")))
        // After 200 ms, both rows select id 0, matching the "status" and "free" defaults in the
        // map.
        mBookStatusSelectView?.postDelayed(object : Runnable {
            override fun run() {
                mBookStatusSelectView?.setParentTagSelectedbyCategoryId(0)
                mBookPayTypeSelectedView?.setParentTagSelectedbyCategoryId(0)
            }
        }, 200)
    }

}
