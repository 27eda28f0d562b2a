/*
 * Checks how AppHelper.openUrl routes links: app-scheme links to the book, category and page
 * screens, web links to WebActivity, and every other input refused with false. The local open
 * helper calls openUrl, then takes the activity Robolectric recorded as started and renders the
 * result, the target class, the extra values and whether FLAG_ACTIVITY_NEW_TASK was set into one
 * string, so each case is a single comparison. The second test checks that WebActivity's back key
 * steps back through the WebView history before it finishes the activity.
 */
package com.zalrabex.read

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.view.actvitity.WebActivity
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenUrlTest {
    // BaomiApplication initialises WorkManager once per Application; each test makes one.

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun openUrl() {
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun open(c: Context?, url: String?): String? {
            val ok = AppHelper.openUrl(c, url)
            // When no activity was started only the boolean is returned, so a refused link reads
            // as "false".
            val i = shadowOf(app).nextStartedActivity ?: return "$ok"
            val x = i.extras!!
            return "$ok ${i.component!!.shortClassName.substringAfterLast('.')} ${x.keySet().map { x.get(it) }} ${i.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0}"
        }
        val r = "zalrabex://com.zalrabex.read/"
        assertEquals("true BookDetailActivity [1003] false", open(a, r + "book/1003"))
        assertEquals("true CategoryActivity [12] false", open(a, r + "category/12"))
        // A category link with no id still opens CategoryActivity, with 9999 as its extra.
        assertEquals("true CategoryActivity [9999] false", open(a, r + "category"))
        // Started from the Application rather than an Activity, the intent carries
        // FLAG_ACTIVITY_NEW_TASK; compare the http case from app with the https case from a.
        assertEquals("true PageStoreActivity [100] true", open(app, r + "page/100"))
        assertEquals("true WebActivity [http://x.test/a] true", open(app, "http://x.test/a"))
        assertEquals("true WebActivity [https://x.test/b] false", open(a, "https://x.test/b"))
        for (u in listOf(r + "shelf/1", r + "book/", "zalrabex://other/book/1", "ftp://x.test", " ", null))
            assertEquals(u, "false", open(a, u))
        // A null context refuses even a valid web link.
        assertEquals("false", open(null, "http://x.test/a"))
    }

    @Test
    fun webBackGoesBackInPageThenCloses() {
        val c = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", "http://x.test/1")).setup()
        val w = c.get().supportFragmentManager.fragments[0].view as WebView
        assertEquals("http://x.test/1", shadowOf(w).lastLoadedUrl)
        // Two history entries after the loaded page give the WebView somewhere to go back to, so
        // the first back press keeps the activity open.
        listOf(1, 2).forEach { shadowOf(w).pushEntryToHistory("http://x.test/$it") } // a link followed
        c.get().onBackPressed()
        assertFalse(c.get().isFinishing)
        assertEquals("http://x.test/1", w.originalUrl)
        c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
    }
}
