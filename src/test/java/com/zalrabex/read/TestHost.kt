/*
 * Keeps one stub server, created on first use, and helpers built on the paused main looper that
 * Robolectric provides. Tests call connect first and then wait with waitFor, which pumps the
 * looper between checks until a condition yields a value. texts flattens a view tree into its
 * visible strings so tests can compare what is shown.
 */
package com.zalrabex.read

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.stubserver.ApiServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part for the start and the tests: the API server of stubs/ on a free port, the
 * base-URL setting pointed at it, and a main looper that runs while the network answers.
 */
object TestHost {
    /**
     * Port 0 lets the system pick a free port; lazy starts the server on first use and reuses that
     * instance afterwards.
     */
    val server: ApiServer by lazy { ApiServer.start(0) }

    /** Points the app at the API server; call once the Application exists. */
    fun connect() {
        PreferencesUtil.put(APIManager.BASE_URL_KEY, server.baseUrl())
        // reset follows the put so APIManager takes up the new address.
        APIManager.reset()
    }

    /** Runs the main looper for [ms] of its clock, giving background threads a moment too. */
    fun pump(ms: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // idleFor advances only the looper's fake clock; the short real sleep lets network threads
        // deliver their answers.
        Thread.sleep(10)
    }

    /** Pumps until [cond] gives a value, or fails after [limitMs] of wall time. */
    fun <T> waitFor(what: String, limitMs: Long = 20000, cond: () -> T?): T {
        val end = System.currentTimeMillis() + limitMs
        while (System.currentTimeMillis() < end) {
            pump()
            // cond runs after every 50 ms pump, and its first non-null value ends the wait and is
            // returned as T.
            cond()?.let { return it }
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View?): List<String> {
        if (view == null || view.visibility != View.VISIBLE) return emptyList()
        // Blank texts are dropped, and a parent that is not VISIBLE hides its whole subtree.
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }
}
