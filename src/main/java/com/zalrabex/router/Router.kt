/*
 * Turns an app link into a screen. open parses the string, checks the scheme and host, and
 * requires the path to be exactly a kind followed by an id. It then starts the matching activity,
 * through start or, for books, through BookDetailActivity.start.
 */
package com.zalrabex.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zalrabex.read.view.actvitity.BookDetailActivity
import com.zalrabex.read.view.actvitity.CategoryActivity
import com.zalrabex.read.view.actvitity.PageStoreActivity
import com.zalrabex.read.view.fragment.PageStoreFragment

/**
 * Opens the app's own links, zalrabex://com.zalrabex.read/{book|category|page}/{id}. Any other
 * link, or one without an id, is not opened and answers false.
 */
object Router {
    private const val SCHEME = "zalrabex"
    private const val HOST = "com.zalrabex.read"

    @JvmStatic
    fun open(context: Context, url: String?): Boolean {
        val uri = Uri.parse(url ?: return false)
        if (uri.scheme != SCHEME || uri.host != HOST) return false
        val segments = uri.pathSegments
        // For example, /category/12 gives the segments category and 12, and opens CategoryActivity
        // with cid 12. /book alone, /book/1/extra or a blank id all answer false.
        if (segments.size != 2 || segments[1].isBlank()) return false
        val id = segments[1]
        when (segments[0]) {
            "book" -> BookDetailActivity.start(context, id)
            "category" -> start(context, Intent(context, CategoryActivity::class.java).putExtra("cid", id))
            "page" -> start(context, Intent(context, PageStoreActivity::class.java).putExtra(PageStoreFragment.PAGE_ID, id))
            else -> return false
        }
        // Reached only for the three known kinds.
        return true
    }

    private fun start(context: Context, intent: Intent) {
        // Only an activity can start another in its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
