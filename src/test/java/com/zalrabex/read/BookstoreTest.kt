/*
 * Robolectric tests of the bookstore tab: the pager surviving a rebuild of its view,
 * BookstoreAdapter rebinding rows, recovery after a failed tab load, load-more, the search screen,
 * and a page screen opened from a link. Each test connects TestHost and stores first_enter as
 * false before building any screen.
 */
package com.zalrabex.read

import android.app.Activity
import android.arch.lifecycle.LifecycleRegistry
import android.support.v4.app.FragmentActivity
import android.widget.FrameLayout
import com.google.gson.Gson
import com.zalrabex.read.model.bean.BookStore
import com.zalrabex.read.view.bookstore.BookstoreAdapter
import com.zalrabex.read.view.fragment.BookstoreMainFragment
import com.zalrabex.read.view.fragment.BookstoreSubFragment
import org.robolectric.shadows.ShadowLog
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.view.actvitity.MainActivity
import com.zalrabex.read.view.actvitity.PageStoreActivity
import com.zalrabex.read.view.actvitity.SearchActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class BookstoreTest {
    // BaomiApplication initialises WorkManager once per Application; each test makes one.

    @Before
    fun setUp() {
        TestHost.connect()
        PreferencesUtil.put("first_enter", false)
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * single() fails the test unless the activity holds exactly one bookstore fragment.
     */
    private fun store(a: MainActivity) = a.supportFragmentManager.fragments.filterIsInstance<BookstoreMainFragment>().single()

    @Test
    fun recreatedViewKeepsTabsAndPagesAndRefreshKeepsAdsOff() {
        val a = main()
        val f = store(a)
        TestHost.waitFor("tabs") { TestHost.texts(a.findViewById(R.id.tabs_bookstore)).takeIf { it.size == 3 } }
        // Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
        // fragment itself and its child fragments.
        a.supportFragmentManager.beginTransaction().detach(f).commitNow()
        a.supportFragmentManager.beginTransaction().attach(f).commitNow()
        val pager = a.findViewById<ViewPager>(R.id.viewpager)
        val page = TestHost.waitFor("page in the new pager") {
            // Pager pages are tagged android:switcher:<pager id>:<position>. A page counts only
            // once its view sits in the new pager and its list has rows.
            f.childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:${pager.currentItem}")
                ?.takeIf { it.view?.parent === pager && it.view!!.findViewById<RecyclerView>(R.id.list_recycler_view).adapter!!.itemCount > 0 }
        }
        val rv = page.view!!.findViewById<RecyclerView>(R.id.list_recycler_view)
        // Pumping several times lets work that was queued by earlier work also run.
        repeat(10) { TestHost.pump() }
        assertEquals(listOf("精选", "男生", "女生"), TestHost.texts(a.findViewById(R.id.tabs_bookstore)))
        // onRefresh is not public, so reflection calls it directly.
        BookstoreSubFragment::class.java.getDeclaredMethod("onRefresh").apply { isAccessible = true }.invoke(page)
        repeat(10) { TestHost.pump() }
        assertTrue((rv.adapter as BookstoreAdapter).data.none { it is BookstoreSubFragment.FeedAdBookStore })
    }

    @Test
    fun reboundRowsFollowTheirOwnData() {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Builds a module of template t with n empty data entries from JSON.
        fun module(t: Int, n: Int) = Gson().fromJson("""{"module":{"templateId":$t},"data":[${(1..n).joinToString { "{}" }}]}""", BookStore::class.java)
        val data = mutableListOf(module(11, 1))
        val adapter = BookstoreAdapter(data, a)
        // Creates a holder for data[0]'s type when none is given, then binds position 0 into it;
        // passing an existing holder rebinds that holder.
        fun bind(h: RecyclerView.ViewHolder? = null) = (h ?: adapter.createViewHolder(FrameLayout(a), data[0].itemType)).also { adapter.bindViewHolder(it, 0) }
        val list = bind()
        data[0] = module(11, 4)
        bind(list)
        // Rebinding a list row that had one entry with four entries must show the second item, so
        // no state from the first bind may survive.
        assertEquals(View.VISIBLE, list.itemView.findViewById<View>(R.id.item2).visibility)
        data[0] = module(1, 2)
        val banner = bind()
        val observers = (a.lifecycle as LifecycleRegistry).observerCount
        bind(banner)
        // A rebound banner must not register another lifecycle observer, or every rebind would add
        // one more.
        assertEquals(observers, (a.lifecycle as LifecycleRegistry).observerCount)
        data[0] = module(7, 6)
        bind().itemView.findViewById<ViewGroup>(R.id.hotList_left).getChildAt(0).performClick()
        // The rank list's first child reports pos=1, so ranks count from 1; the check reads the
        // last line logged under that tag.
        assertEquals("onEvent BOOKSTORE_MODULE_RANK {pos=1}", ShadowLog.getLogsForTag("MobclickAgent").last().msg)
    }

    @Test
    fun failedTabsReloadThenModulesAndLoadMore() {
        // Binding a ServerSocket to port 0 and closing it yields a local port with nothing
        // listening, so every request fails to connect.
        PreferencesUtil.put(APIManager.BASE_URL_KEY, "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        // Reset after the stored base URL changes, so later requests go to that port.
        APIManager.reset()
        val a = main()
        val reload = TestHost.waitFor("error view") { a.findViewById<View>(R.id.bt_reload)?.takeIf { it.isShown } }
        // TestHost is reconnected before the reload so that the retry succeeds.
        TestHost.connect()
        reload.performClick()
        val tabs = a.findViewById<ViewGroup>(R.id.tabs_bookstore)
        TestHost.waitFor("tabs") { TestHost.texts(tabs).takeIf { it == listOf("精选", "男生", "女生") } }
        assertFalse(reload.isShown)
        assertEquals(1, a.findViewById<ViewPager>(R.id.viewpager).currentItem) // channel 2 by default
        (tabs.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        // After tapping the first tab, the test waits until page 0's list holds its first five
        // modules.
        val rv = TestHost.waitFor("page 1") {
            store(a).childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewpager}:0")?.view
                ?.findViewById<RecyclerView>(R.id.list_recycler_view)?.takeIf { it.adapter!!.itemCount == 5 }
        }
        // Scrolls and pumps first so the row gets laid out; the !! fails the test if it still is
        // not.
        fun row(i: Int): View {
            rv.scrollToPosition(i)
            TestHost.pump()
            return rv.findViewHolderForAdapterPosition(i)!!.itemView
        }
        assertNotNull(row(0).findViewById(R.id.bookstore_banner))
        assertEquals(listOf("热门精选", "更多", "剑起青云"), TestHost.texts(row(2)).take(3))
        row(4)
        // Reaching the last of the five rows triggers load-more, which adds two modules.
        TestHost.waitFor("more modules") { rv.takeIf { it.adapter!!.itemCount == 7 } }
        val rank = row(6)
        assertNotNull(rank.findViewById(R.id.hotList_left))
        assertTrue(TestHost.texts(rank).containsAll(listOf("人气榜", "剑起青云", "/ 4 /")))
    }

    @Test
    fun hotWordAndSearch() {
        val a = main()
        // The hot word appears in the search bar, and tapping the bar opens SearchActivity.
        TestHost.waitFor("hot word") { a.findViewById<TextView>(R.id.tv_search_word).text.takeIf { it == "剑起青云" } }
        a.findViewById<View>(R.id.search_view).performClick()
        val s = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val rv = s.findViewById<RecyclerView>(R.id.rv_search_result)
        fun search(q: String) {
            s.findViewById<EditText>(R.id.et_search).setText(q)
            s.findViewById<View>(R.id.tv_search).performClick()
        }
        search("zzz")
        // A query with no matches shows the empty message.
        TestHost.waitFor("none") { s.findViewById<TextView>(R.id.tv_search_empty).takeIf { it.isShown && it.text == "没有找到相关书籍" } }
        search("顾北辰")
        TestHost.waitFor("results") { TestHost.texts(rv).takeIf { it.containsAll(listOf("星海拾光", "机械之心")) } }
        search("  ")
        // A blank query is ignored: the previous two results stay, and no progress view shows.
        TestHost.pump(500)
        assertEquals(2, rv.adapter!!.itemCount)
        assertFalse(s.findViewById<View>(R.id.search_progress).isShown)
    }

    @Test
    fun pageStoreFromItsLink() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // openUrl answers true for a page link, and the page screen is built from the intent it
        // fired.
        assertTrue(AppHelper.openUrl(a, "zalrabex://com.zalrabex.read/page/100"))
        val p = Robolectric.buildActivity(PageStoreActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        TestHost.waitFor("title") { p.findViewById<TextView>(R.id.page_store_title).text.takeIf { it == "限时特惠" } }
        val rv = p.findViewById<RecyclerView>(R.id.list_recycler_view)
        assertEquals(3, rv.adapter!!.itemCount)
        assertTrue(TestHost.texts(rv).containsAll(listOf("今日限免", "晚风与你", "好书推荐")))
    }
}
