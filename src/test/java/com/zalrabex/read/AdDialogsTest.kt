/*
 * Robolectric tests of the ad screens and of DialogHelper's alert and loading dialogs. Each test
 * connects TestHost first. TTAdSdk.failAll makes ad loading fail, so both the success and the
 * failure outcome are checked. Results are read through shadows: activity result codes, the latest
 * toast and the latest dialog, with TestHost.pump and waitFor letting queued work run.
 */
package com.zalrabex.read

import android.app.Activity
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.zalrabex.dialog.listener.DialogAction
import com.zalrabex.read.helper.DialogHelper
import com.zalrabex.read.view.actvitity.VideoAdActivity
import com.zalrabex.reader.ad.ReadAdDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdDialogsTest {
    @Before
    fun up() = TestHost.connect()

    @After
    fun down() {
        // Reset even when a test fails midway, so a forced failure never leaks into the next test.
        TTAdSdk.failAll = false
    }

    /**
     * A fresh activity run through create, start and resume by setup(), used to host dialogs.
     */
    private fun host() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun videoResult(): Int {
        val a = Robolectric.buildActivity(VideoAdActivity::class.java).setup().get()
        // The ad screen finishes by itself. takeIf turns false into null, so waitFor keeps polling
        // until the screen is finishing.
        TestHost.waitFor("video result") { a.isFinishing.takeIf { it } }
        return shadowOf(a).resultCode
    }

    @Test
    fun videoAdAnswersItsResult() {
        assertEquals(Activity.RESULT_OK, videoResult())
        // With ads failing, the screen still finishes, but it answers RESULT_CANCELED and shows a
        // toast.
        TTAdSdk.failAll = true
        assertEquals(Activity.RESULT_CANCELED, videoResult())
        assertEquals("no ad (TTAdSdk.failAll)", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Each callback appends a word to got, so a test can assert the exact order of clicks and the
     * value of the close flag.
     */
    private fun readAd(got: MutableList<String>, fm: FragmentManager = host().supportFragmentManager) = ReadAdDialog.show(fm,
        object : ReadAdDialog.ClickCallback {
            override fun onAdClick() { got += "click" }
            override fun onDialogClosed(hasClickAd: Boolean) { got += "closed $hasClickAd" }
        })

    @Test
    fun readAdDialogReportsClicksAndClose() {
        val got = mutableListOf<String>()
        val d = readAd(got)
        val v = TestHost.waitFor("the ad") { d.view?.takeIf { TestHost.texts(it).any { t -> t.startsWith("Stand-in ad") } } }
        // Both the ad's root and its creative button report a click. Closing afterwards reports
        // true because a click happened, and the dialog then removes itself.
        v.findViewById<View>(R.id.ad_root).performClick()
        v.findViewById<View>(R.id.btn_listitem_creative).performClick()
        v.findViewById<View>(R.id.btn_close).performClick()
        TestHost.pump()
        assertEquals(listOf("click", "click", "closed true"), got)
        assertFalse(d.isAdded)

        TTAdSdk.failAll = true
        got.clear()
        val failed = readAd(got)
        // On failure, the dialog closes itself without a tap, reports false and shows the error
        // toast.
        TestHost.waitFor("closed") { got.takeIf { it.isNotEmpty() } }
        TestHost.pump()
        assertEquals(listOf("closed false"), got)
        assertFalse(failed.isAdded)
        assertEquals("出错啦", ShadowToast.getTextOfLatestToast())

        // The screen goes while the ad loads: the late failure is no one's to report.
        got.clear()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        readAd(got, screen.get().supportFragmentManager)
        // Runs the pending show transaction now, so the dialog is attached before the activity is
        // torn down.
        screen.get().supportFragmentManager.executePendingTransactions()
        screen.pause().stop().destroy()
        TestHost.pump()
        assertEquals(emptyList<String>(), got)
    }

    @Test
    fun dialogHelperAlertAndLoading() {
        val a = host()
        var confirmed = 0
        val d = DialogHelper.showAlertDialog(a, "要删除吗", "好", object : DialogAction() {
            override fun onConfirm() { confirmed++ }
        })!!
        assertEquals(listOf("要删除吗", "好"), TestHost.texts(d.window!!.decorView))
        val btn = ArrayList<View>().also { d.window!!.decorView.findViewsWithText(it, "好", View.FIND_VIEWS_WITH_TEXT) }
        btn[0].performClick()
        // Pumping lets the confirm callback and the dismiss both run before the checks.
        TestHost.pump(500)
        assertEquals(1, confirmed)
        assertFalse(d.isShowing)
        // A null activity gives no dialog at all.
        assertNull(DialogHelper.showAlertDialog(null, "x", "y", null))

        DialogHelper.showLoadingDialog(a, "稍等", false)
        TestHost.pump()
        val first = ShadowDialog.getLatestDialog()
        assertTrue(DialogHelper.isLoadingDialogShowing())
        assertEquals(listOf("稍等"), TestHost.texts(first.window!!.decorView))
        assertFalse(shadowOf(first).isCancelable)
        // showLoading(true) replaces the open, non-cancelable loading dialog with a new one that
        // carries the default text, rather than reusing the first.
        DialogHelper.showLoading(true)
        TestHost.pump(500)
        val second = ShadowDialog.getLatestDialog()
        assertFalse(first.isShowing)
        assertEquals(listOf("加载中…"), TestHost.texts(second.window!!.decorView))
        DialogHelper.dismissLoadingDialog()
        TestHost.pump(500)
        assertFalse(second.isShowing || DialogHelper.isLoadingDialogShowing())
    }
}
