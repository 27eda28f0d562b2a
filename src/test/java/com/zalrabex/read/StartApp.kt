/*
 * Walks the app from its launch intent through the splash to MainActivity, then selects each
 * bottom-nav tab in turn and prints the visible texts under the content view. TestHost supplies
 * the stub server, the looper pumping and the text collection. The order matters: connect runs
 * before the splash sends its requests, and MainActivity is built from the very intent the splash
 * started.
 */
package com.zalrabex.read

import android.Manifest
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalrabex.read.view.actvitity.MainActivity
import com.zalrabex.read.view.actvitity.SplashActivity
import com.zalrabex.read.view.widget.BottomNav
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: runs the app from its launcher under Robolectric, its host here, against the API
 * server of stubs/, and prints what the user sees on each of MainActivity's three tabs.
 * Run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        TestHost.connect()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The launch intent comes from the manifest's launcher entry; without one the !! fails
        // here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        println("Started ${splash.javaClass.simpleName}")
        // The host starts what the program asks for, as the system would.
        val next: Intent = TestHost.waitFor("the splash to go on") { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val nav = main.findViewById<BottomNav>(R.id.bottom_nav)
        val content = main.findViewById<android.view.View>(R.id.content)
        println("MainActivity shows tab: ${nav.menu.findItem(nav.selectedItemId).title}")
        for (i in 0 until nav.menu.size()) {
            nav.currentItem = i
            // Each tab loads over the network, so every check pumps a further 300 ms and the limit
            // is raised to 10 s; content is returned once a RecyclerView under it has an item.
            TestHost.waitFor("tab $i to fill", 10000) {
                TestHost.pump(300)
                content.takeIf { hasRows(it) }
            }
            // Another second of looper time lets later rows settle; measure(0, 0) then measures
            // with unspecified sizes before the texts are read.
            TestHost.pump(1000)
            content.measure(0, 0)
            println("== Tab ${nav.menu.getItem(i).title} ==")
            // Only the first 40 texts of each tab are printed.
            TestHost.texts(content).take(40).forEach { println("  $it") }
        }
    }

    /**
     * True for a RecyclerView with at least one item, or for a group holding one at any depth; &&
     * binds tighter than ||, so the two checks stand apart.
     */
    private fun hasRows(view: android.view.View): Boolean =
        view is RecyclerView && (view.adapter?.itemCount ?: 0) > 0 ||
            view is android.view.ViewGroup && (0 until view.childCount).any { hasRows(view.getChildAt(it)) }
}
