/*
 * Drives CategoryActivity for category id 13 against the stub API server and checks that each
 * filter choice reloads the book list and rewrites the small tab label. TITLES holds the book
 * titles the test looks for, so filtering a view's texts through it drops headers, tabs and other
 * labels. find walks a view tree for a TextView with an exact text, which the test then clicks.
 * The second test removes the screen's fragment before its category request is answered, then
 * pumps the looper so a late answer still arrives after the fragment is gone.
 */
package com.zalrabex.read

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.view.actvitity.CategoryActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

private val TITLES = setOf("雾港灯塔", "星海拾光", "青山药铺", "剑起青云", "晚风与你", "长安小吏", "机械之心", "茶山往事")

/**
 * Searches depth-first in child order and returns the first TextView whose text equals t exactly,
 * or null; a view that is neither a match nor a ViewGroup ends its branch.
 */
private fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    // BaomiApplication initialises WorkManager once per Application; each test makes one.

    @Test
    fun choicesReloadListAndLabel() {
        TestHost.connect()
        val i = Intent(RuntimeEnvironment.getApplication(), CategoryActivity::class.java).putExtra("cid", "13")
        val a = Robolectric.buildActivity(CategoryActivity::class.java, i).setup().get()
        val rv = a.findViewById<View>(R.id.list_recycler_view)
        val label = a.findViewById<TextView>(R.id.tv_small_tab_text)
        fun expect(books: List<String>, text: String) {
            // The list fills asynchronously, so waitFor keeps pumping until the known titles
            // shown, in order, equal books exactly; the label is read only after that.
            TestHost.waitFor("$books") { TestHost.texts(rv).filter { it in TITLES }.takeIf { it == books } }
            assertEquals(text, label.text.toString())
        }
        expect(listOf("星海拾光", "机械之心"), "科幻")
        fun pick(id: Int, name: String) = find(a.findViewById(id), name)!!.performClick()
        pick(R.id.book_serial_status_select_view, "完本")
        expect(listOf("星海拾光"), "科幻 · 完本")
        // Changing the category replaces the first part of the label and keeps the status part, so
        // the label's order follows the select views, not the order of clicks.
        pick(R.id.category_select_view, "女生")
        expect(listOf("晚风与你", "茶山往事"), "女生 · 完本")
        pick(R.id.book_paid_type_select_view, "免费")
        expect(listOf("晚风与你"), "女生 · 完本 · 免费")
    }

    @Test
    fun leftBeforeCategoriesArrive() {
        TestHost.connect()
        val i = Intent(RuntimeEnvironment.getApplication(), CategoryActivity::class.java).putExtra("cid", "13")
        val a = Robolectric.buildActivity(CategoryActivity::class.java, i).create().start().get()
        a.supportFragmentManager.run { beginTransaction().remove(fragments[0]).commitNow() }
        APIManager.get().api.getCategoriesCallable().execute() // the screen's own request has had its answer too
        // Ten pumps let the answer reach the removed fragment; the test passes as long as nothing
        // throws.
        repeat(10) { TestHost.pump() }
    }
}
