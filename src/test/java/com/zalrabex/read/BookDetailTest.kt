/*
 * Robolectric tests of the book detail screen, its catalog and the count formatting the detail
 * fragment uses. Screens are launched through their own start methods and then built from the
 * intent that was recorded, so the real extras are exercised. waitFor polls until a view shows the
 * expected text.
 */
package com.zalrabex.read

import android.support.v7.widget.RecyclerView
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.actvitity.BookCatalogActivity
import com.zalrabex.read.view.actvitity.BookDetailActivity
import com.zalrabex.read.view.fragment.BookDetailFragment
import com.zalrabex.reader.reading.ReadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookDetailTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun up() = TestHost.connect()

    private fun open(bid: String): BookDetailActivity {
        BookDetailActivity.start(app, bid)
        // nextStartedActivity takes the intent that start fired from the application context, and
        // the screen is built exactly as that intent describes.
        return Robolectric.buildActivity(BookDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun BookDetailActivity.t(id: Int) = findViewById<TextView>(id)
    /**
     * The content fragment is the first one in the activity's manager.
     */
    private fun BookDetailActivity.frag() = supportFragmentManager.fragments[0] as BookDetailFragment
    private fun BookDetailActivity.shelf(label: String) =
        TestHost.waitFor("label $label") { t(R.id.btn_add_shelf).takeIf { it.text == label } }
    /**
     * Each call consumes one recorded intent and gives null once none is left, which later
     * assertions use to prove that nothing opened.
     */
    private fun BookDetailActivity.started() = shadowOf(this).nextStartedActivity

    @Test
    fun detailScreen() {
        val a = open("1001")
        TestHost.waitFor("recommendations") { a.t(R.id.tv_header).takeIf { it.text == "猜你喜欢" } }
        assertEquals(listOf("雾港灯塔", "林听澜", "悬疑", "悬疑", "小镇", "连载"),
            listOf(R.id.tv_book_title, R.id.tv_author_name, R.id.tv_tags_name_1, R.id.tv_tags_name_2,
                R.id.tv_tags_name_3, R.id.tv_serial_status).map { a.t(it).text.toString() })
        assertEquals("3.5 万", a.t(R.id.tv_pv_count).text.toString())
        assertEquals(listOf("机械之心", "顾北辰"), TestHost.texts(a.findViewById(R.id.sub_col1)))
        a.findViewById<View>(R.id.sub_col1).performClick()
        assertEquals("1007", a.started().getStringExtra("bid"))

        a.findViewById<View>(R.id.btn_start_reading).performClick()
        val read = a.started()
        assertEquals(ReadActivity::class.java.name, read.component!!.className)
        // The reader receives the book as JSON, so only its bid field is checked.
        assert(read.getStringExtra("book")!!.contains("\"bid\":\"1001\""))
        a.findViewById<View>(R.id.root_catalog).performClick()
        val cat = a.started()
        assertEquals(BookCatalogActivity::class.java.name, cat.component!!.className)
        assertEquals("连载至 第四章 旧仓库", cat.getStringExtra("latest_chapter_tip"))

        val add = a.shelf("加入书架")
        add.performClick()
        // The first tap adds the book: the label changes and a success toast shows. A second tap
        // only repeats the already-in-shelf toast.
        assertEquals("已在书架" to "添加成功", add.text to ShadowToast.getTextOfLatestToast())
        add.performClick()
        assertEquals("已在书架", ShadowToast.getTextOfLatestToast())
        // Reopening the same book shows it as already shelved, so the add was stored and not kept
        // only on the screen.
        open("1001").shelf("已在书架")

        // A book with no chapters is refused: no reader, a dialog instead.
        a.frag().mBookDetail!!.book.latestChapter = null
        // Each button has its own refusal message, and assertNull proves that no intent was
        // recorded.
        for ((id, say) in listOf(R.id.btn_start_reading to "暂无可阅读章节", R.id.btn_add_shelf to "暂无章节不可收藏")) {
            a.findViewById<View>(id).performClick()
            assertNull(a.started())
            assertEquals(listOf(say, "取消"), TestHost.texts(ShadowDialog.getLatestDialog().window!!.decorView))
        }
    }

    @Test
    fun unknownBookShowsErrorAndRetries() {
        val a = open("9999")
        val err = TestHost.waitFor("error view") { a.frag().mErrorView?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress_view).visibility)
        err.findViewById<View>(R.id.biz_statusview_loading_btn).performClick()
        // Tapping retry swaps at once to the progress view, and the repeated failure brings the
        // error view back.
        assertEquals(View.GONE to View.VISIBLE, err.visibility to a.findViewById<View>(R.id.progress_view).visibility)
        TestHost.waitFor("error again") { err.takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun descriptionToggleAndCounts() {
        val a = open("1002")
        TestHost.waitFor("detail") { a.t(R.id.tv_book_title).takeIf { it.text == "星海拾光" } }
        TestHost.pump(600)
        val toggle = a.t(R.id.tv_expandCollapse)
        // measure(0, 0) lays out the new text so the line count the toggle depends on is current:
        // five lines show the toggle, and one line hides it.
        a.t(R.id.expand_text_view).apply { text = "1\n2\n3\n4\n5"; measure(0, 0) }
        assertEquals(View.VISIBLE, toggle.visibility)
        toggle.performClick()
        // After the first tap, the label offers to expand all. The second tap makes it offer to
        // collapse all.
        assertEquals("展开全部", toggle.text)
        toggle.performClick()
        assertEquals("收起全部", toggle.text)
        a.t(R.id.expand_text_view).apply { text = "1"; measure(0, 0) }
        assertEquals(View.GONE, toggle.visibility)

        val f = a.frag()
        // Counts under 10000 stay as they are, and -1 becomes 0. Larger counts are written in 万
        // with at most one decimal, cut rather than rounded. For example, 123456789 is 12345.6789
        // 万 and shows as 12345.6, while 120000 shows as 12 with no .0.
        assertEquals(listOf("0", "5000 字", "1 万字", "12 万", "12.3 万", "12345.6 万"),
            listOf(-1 to "", 5000 to "字", 10000 to "字", 120000 to "", 123456 to "", 123456789 to "")
                .map { f.getNumberSpannble(it.first, it.second).toString().trim() })
        val s = f.getNumberSpannble(10000, "字")
        val span = s.getSpans(0, s.length, AbsoluteSizeSpan::class.java)[0]
        // The AbsoluteSizeSpan must cover characters 2 to 4 of the result.
        assertEquals(2 to 4, s.getSpanStart(span) to s.getSpanEnd(span))
    }

    @Test
    fun catalogTapOpensReaderAtChapter() {
        BookCatalogActivity.start(app, BookInfo().apply { bid = "1001"; title = "雾港灯塔" }, "tip", false)
        val a = Robolectric.buildActivity(BookCatalogActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rv_catalog)
        // Waiting for position 3 to exist ensures the chapter list has loaded before any row is
        // read.
        TestHost.waitFor("chapters") { list.findViewHolderForAdapterPosition(3) }
        assertEquals("第二章 锁着的门", TestHost.texts(list.getChildAt(1))[0])
        list.getChildAt(1).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, i.component!!.className)
        // A chapter row passes its own chapter id; the second row's id here is 2.
        assertEquals("2", i.getStringExtra("chapter_id"))
        assert(i.getStringExtra("book")!!.contains("\"bid\":\"1001\""))
    }
}
