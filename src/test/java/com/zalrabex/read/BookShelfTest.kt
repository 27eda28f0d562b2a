/*
 * Robolectric tests of the bookshelf tab: row ordering, opening a book, multi-select delete and
 * the empty state, plus the newest-first comparator on its own. Rows are written straight to
 * storage with shelfRow before MainActivity starts.
 */
package com.zalrabex.read

import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.actvitity.MainActivity
import com.zalrabex.read.view.widget.BottomNav
import com.zalrabex.read.viewmodel.BookShelfViewModel.UpdateDateComparator
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Saves a shelf row titled t plus the bid, owned by the signed-in account unless uid is given.
 */
fun shelfRow(bid: String, updated: String?, uid: String = AccountHelper.get().uid) =
    BookInfo().apply { this.bid = bid; this.uid = uid; title = "t$bid"; this.updated = updated }.also { it.save() }

@RunWith(RobolectricTestRunner::class)
class BookShelfTest {
    @Before
    fun up() = TestHost.connect()

    @Test
    fun shelfOpenSelectDeleteAndEmpty() {
        PreferencesUtil.put("first_enter", false)
        shelfRow("1001", "2024-05-18 20:30:00"); shelfRow("1002", null); shelfRow("1003", "2024-05-20 08:15:00")
        // Owned by another account, so this row must neither show nor be deleted.
        shelfRow("1004", "2025-01-01 00:00:00", "other")
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = m.findViewById<BottomNav>(R.id.bottom_nav)
        nav.currentItem = 0
        val rv = m.findViewById<RecyclerView>(R.id.recycler_view)
        fun item(i: Int) = TestHost.waitFor("item $i") { rv.findViewHolderForAdapterPosition(i) }.itemView
        fun text(id: Int) = m.findViewById<TextView>(id).text.toString()
        item(2)
        // The newest update comes first, and the row with no update comes last.
        assertEquals(listOf("t1003", "t1001", "t1002"), TestHost.texts(rv))
        item(0).performClick()
        assertTrue(shadowOf(m).nextStartedActivity.getStringExtra("book")!!.contains("1003"))
        item(1).performLongClick()
        // A long press starts selection of that one row and hides the bottom nav.
        assertEquals(View.GONE, nav.visibility)
        assertEquals("删除 (1)", text(R.id.btn_delete))
        // Back leaves selection mode and brings the nav back without opening the header image
        // dialog.
        m.onBackPressed()
        assertEquals(View.VISIBLE, nav.visibility)
        assertNull(m.supportFragmentManager.findFragmentByTag("header_img_dialog"))
        item(0).performLongClick()
        m.findViewById<View>(R.id.btn_select_all).performClick()
        assertEquals("删除 (3)", text(R.id.btn_delete))
        m.findViewById<View>(R.id.btn_delete).performClick()
        TestHost.waitFor("empty") { m.findViewById<View>(R.id.error_layout).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(0, rv.adapter!!.itemCount)
        // Deleting all three rows removes them from storage too, leaving only the other account's
        // row.
        assertEquals(listOf("1004"), shelfBids())
        // The link in the empty text switches the nav to the home tab.
        val tv = m.findViewById<TextView>(R.id.error_text)
        (tv.text as Spanned).getSpans(0, tv.text.length, ClickableSpan::class.java)[0].onClick(tv)
        assertEquals(R.id.nav_home, nav.selectedItemId)
    }

    @Test
    fun newestFirstRule() {
        val c = UpdateDateComparator()
        fun b(u: String?) = BookInfo().apply { updated = u }
        assertEquals(0, c.compare(b("2024-05-18 20:30:00"), b("2024-05-18 20:30:00")))
        // A book with no update time sorts after a dated one, and a later date sorts first.
        assertTrue(c.compare(b(null), b("2024-05-18 20:30:00")) > 0)
        assertTrue(c.compare(b("2024-05-18 20:30:00"), b("2023-05-18 20:30:00")) < 0)
    }
}
