/*
 * Runs the splash and main screens against the stub server and the ad SDK. The splash tests check
 * that the splash stores the server's switches and moves on to MainActivity, that it starts
 * nothing when destroyed before its ad request is answered, and that it still moves on when both
 * the server and ads fail. The main-screen tests cover a first launch with its ad dialog, newcomer
 * books and exit dialog, the fallback when the ad has no poster, and a book record read from the
 * clipboard. shelfBids lists the bid of every BookInfo row.
 */
package com.zalrabex.read

import android.Manifest.permission.*
import android.content.ClipData
import android.content.ClipboardManager
import android.support.v4.app.DialogFragment
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.helper.AdConfig
import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.bean.AppSwitch
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.view.actvitity.*
import com.zalrabex.read.view.widget.BottomNav
import com.zalrabex.reader.reading.ReadActivity
import com.zalrabex.stubserver.ApiServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

fun shelfBids() = SQLite.select().from(BookInfo::class.java).where().queryList().map { it.bid }

@RunWith(RobolectricTestRunner::class)
class SplashMainTest {
    @Before
    fun up() = TestHost.connect()

    @Test
    fun splashSavesSwitchesAndGoesOn() {
        // Both permissions are granted before the splash is built, so Robolectric's permission
        // checks pass.
        shadowOf(getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
        val s = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = TestHost.waitFor("main") { shadowOf(s).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Switches are stored separately from the navigation; readTimeAdPointB reads 20 only after
        // the server's values are saved, while it stays 0 when the server is down.
        TestHost.waitFor("switches") { AdConfig.get().takeIf { it.readTimeAdPointB == 20 } }
        assertFalse(PreferencesUtil.get(AppConstants.SIGNIN_FLAG_KEY, true))
    }

    @Test
    fun splashLeftBeforeAdInfoOpensNothing() {
        shadowOf(getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE)
        // Created and destroyed at once, so the splash is gone before its ad request can be
        // answered.
        val c = Robolectric.buildActivity(SplashActivity::class.java).create().destroy()
        APIManager.get().api.getAdMsg("1").execute() // the splash's own request has had its answer too
        // Thirty pumps of 200 ms give any delayed navigation six seconds of looper time to appear.
        repeat(30) { TestHost.pump(200) }
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }

    @Test
    fun splashGoesOnWithServerAndAdsDown() {
        // Nothing answers on port 1 of loopback here, so every request fails; reset follows the
        // put so APIManager takes up the new address.
        PreferencesUtil.put(APIManager.BASE_URL_KEY, "http://127.0.0.1:1/")
        APIManager.reset()
        // failAll is set for this test only; down clears it after every test so the others see ads
        // succeed.
        TTAdSdk.failAll = true
        val s = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(TestHost.waitFor("main") { shadowOf(s).nextStartedActivity })
        assertEquals(0, AdConfig.get().readTimeAdPointB)
    }

    @After
    fun down() {
        TTAdSdk.failAll = false
    }

    @Test
    fun firstLaunchAdAndBack() {
        // Reaches into the stub server's private data by reflection to give ad 2 a poster; the
        // finally removes it again so later tests see the posterless ad.
        val data = ApiServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(TestHost.server)
        @Suppress("UNCHECKED_CAST")
        val ad = (data.javaClass.getDeclaredField("ads").apply { isAccessible = true }.get(data) as Map<String, MutableMap<String, String>>)["2"]!!
        ad["poster"] = "posters/ad-101.png"
        val m = try {
            val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // With the poster set, the main screen shows its dialog under the tag ad_dialog, and
            // the close button dismisses it.
            val dialog = TestHost.waitFor("ad") { m.supportFragmentManager.findFragmentByTag("ad_dialog") as DialogFragment? }
            dialog.view!!.findViewById<android.view.View>(R.id.ic_close).performClick()
            m
        } finally {
            ad.remove("poster")
        }
        // Waits until the server has recorded ad 102 as shown.
        TestHost.waitFor("report") { TestHost.server.showedAds().takeIf { "102" in it } }
        // A first launch puts three books on the shelf, owned by the current account's uid,
        // selects the shelf tab and clears first_enter.
        TestHost.waitFor("newcomers") { shelfBids().takeIf { it.size == 3 } }
        assertEquals(setOf("1001", "1005", "1003"), shelfBids().toSet())
        assertEquals(AccountHelper.get().uid, SQLite.select().from(BookInfo::class.java).where().querySingle().uid)
        assertEquals(R.id.nav_shelf, m.findViewById<BottomNav>(R.id.bottom_nav).selectedItemId)
        assertFalse(PreferencesUtil.get("first_enter", true))
        // Back on the main screen raises a confirm dialog first; its negative button dismisses it
        // and the activity keeps running.
        m.onBackPressed()
        val exit = TestHost.waitFor("exit") { m.supportFragmentManager.findFragmentByTag("header_img_dialog") as DialogFragment? }
        assertEquals("是否确定退出程序?", exit.view!!.findViewById<TextView>(R.id.header_dialog_message).text)
        exit.view!!.findViewById<TextView>(R.id.header_dialog_negative).performClick()
        TestHost.pump()
        assertFalse(m.isFinishing)
    }

    @Test
    fun posterlessAdFallsBackToNetworkAd() {
        PreferencesUtil.put("first_enter", false)
        // Switches are saved directly so nothing depends on the server's; with no poster on the
        // ad, a plain dialog shows and no ad_dialog fragment is added.
        AdConfig.config.save(AppSwitch(0, false, false, false, 0, false, true, false, false, 0, 0, false))
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestHost.waitFor("network ad") { ShadowDialog.getLatestDialog() }
        assertNull(m.supportFragmentManager.findFragmentByTag("ad_dialog"))
    }

    @Test
    fun clipboardBookOpensReader() {
        PreferencesUtil.put("first_enter", false)
        val cm = getApplication().getSystemService(ClipboardManager::class.java)
        // Plain text that is not a book record starts nothing and is left on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("", "hello"))
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestHost.pump()
        assertNull(shadowOf(c.get()).nextStartedActivity)
        assertEquals("hello", cm.primaryClip!!.getItemAt(0).text)
        cm.setPrimaryClip(ClipData.newPlainText("", """{"bid":"1002","cid":"2","poster":"p"}"""))
        // Pause then resume reads the clipboard again; the JSON record opens ReadActivity at
        // chapter 2, adds book 1002 to the shelf and leaves an empty string on the clipboard.
        c.pause().resume()
        val i = shadowOf(c.get()).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, i.component!!.className)
        assertEquals("2", i.getStringExtra("chapter_id"))
        assertEquals(listOf("1002"), shelfBids())
        assertEquals("", cm.primaryClip!!.getItemAt(0).text)
    }
}
