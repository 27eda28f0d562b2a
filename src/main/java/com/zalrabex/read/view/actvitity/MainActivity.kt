/*
 * Hosts the app's three main screens behind a bottom navigation bar and runs the startup extras
 * around them. The navigation listener swaps lazily created fragments through showFragment, which
 * keeps one shared currentFragment visible, and records a page view for each switch. On the first
 * launch it also fetches starter books, stores them under the current user id and switches to the
 * shelf. Each onCreate requests a dialog ad from the server, which can fall back to an ad network
 * interstitial. Each onResume reads the clipboard for a JSON book share and, if it finds one,
 * opens it for reading.
 */
package com.zalrabex.read.view.actvitity

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.zalrabex.common.util.FragmentUtils
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.dialog.listener.DialogAction
import com.zalrabex.read.R
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.app.account.AccountHelper
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.model.AppDatabase
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.bean.SplashAd
import com.zalrabex.read.model.data.BookShelfDataRepo
import com.zalrabex.read.view.analytics.Analytics
import com.zalrabex.read.view.base.BaseActivity
import com.zalrabex.read.view.base.BaseFragment
import com.zalrabex.read.view.fragment.BookShelfFragment
import com.zalrabex.read.view.fragment.BookstoreMainFragment
import com.zalrabex.read.view.fragment.CategoryFragment
import com.zalrabex.read.view.widget.AdDialog
import com.zalrabex.read.view.widget.HeaderImgDialog
import com.zalrabex.reader.ad.AdManager
import com.zalrabex.reader.reading.ReadActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTInteractionAd
import com.qq.e.ads.interstitial.AbstractInterstitialADListener
import com.qq.e.ads.interstitial.InterstitialAD
import com.qq.e.comm.util.AdError
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction
import kotlinx.android.synthetic.main.activity_main.*
import org.json.JSONObject
import retrofit2.Call

/**
 * Main screen holding the bookstore, shelf and category tabs, plus the ad and clipboard hooks tied
 * to its lifecycle.
 */
class MainActivity : BaseActivity() {

    /**
     * Built on first access and then reused, so showFragment's identity check and isAdded test
     * always see the same instance per tab.
     */
    private val mBookstoreMainFragment by lazy {
        BaseFragment.newInstance(BookstoreMainFragment::class.java, null)
    }

    private val mBookShelfFragment by lazy {
        BaseFragment.newInstance(BookShelfFragment::class.java, null)
    }

    private val mCategoryFragment by lazy {
        BaseFragment.newInstance(CategoryFragment::class.java, null)
    }

    /**
     * Fragment currently visible in R.id.content; it is null until the first showFragment call and
     * is compared by reference.
     */
    private var currentFragment: BaseFragment? = null

    /**
     * Holds the ad network loader while an interaction ad loads; onDestroy clears it.
     */
    private var adNative: TTAdNative? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initBottomNavigation()

        // A missing key reads as true, so a fresh install takes this branch once, until
        // handleFirstEnter writes false.
        if (PreferencesUtil.get("first_enter", true)) {
            handleFirstEnter()
        }
        // 广告初始化
        loadDialogAd()
    }

    // 为书籍设置当前用户的 uid 并保存
    private fun assignBookUid(list: List<BookInfo>?) {
        // A null list returns without opening a transaction.
        list ?: return
        val uid = AccountHelper.get().getUserId().toString()
        // All books are saved inside one database transaction rather than one write per book.
        FlowManager.getDatabase(AppDatabase::class.java)
                .executeTransaction(object : ITransaction {
                    override fun execute(databaseWrapper: DatabaseWrapper) {
                        list.forEach {
                            // The uid is overwritten before each save, so every stored row belongs
                            // to whoever is signed in when the response arrives.
                            it.uid = uid
                            it.save()
                        }
                    }
                })
    }


    private fun initBottomNavigation() {
        bottom_nav.setShiftingMode(false);
        bottom_nav.setItemShiftingMode(false);
        bottom_nav.setAnimationEnabled(false);

        // Clearing the tint on items 0 to 2 lets the three icons keep their own drawable colours.
        bottom_nav.setItemIconTint(0, null)
        bottom_nav.setItemIconTint(1, null)
        bottom_nav.setItemIconTint(2, null)

        bottom_nav.setItemTextColor(resources.getColorStateList(R.color.bottom_nav_item_selector))
        bottom_nav.setTextSize(12F);
        bottom_nav.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // This runs before the id is matched, so even an unknown item, which returns
                // false, still changes the status bar colour.
                updateStatusBar(item.getItemId())
                when (item.itemId) {
                    R.id.nav_shelf -> {
                        showFragment(getBookShelfFragment())
                        Analytics.trackPage(this@MainActivity, "FAVORITES")
                    }

                    R.id.nav_home -> {
                        showFragment(getBookstoreMainFragment())
                        Analytics.trackPage(this@MainActivity, "BOOKSTORE")
                    }

                    R.id.nav_mine -> {
                        showFragment(getCategoryFragment())
                        Analytics.trackPage(this@MainActivity, "ME")
                    }
                    else -> return false
                }
                // Returning true marks the item as selected; the else branch returns false and
                // leaves the selection unchanged.
                return true

            }
        })
        // Index 1 is the bookstore tab, matching showBookstore; index 0 is the shelf, matching
        // showBookShelf.
        bottom_nav.currentItem = 1
    }

    /**
     * The nav_mine tab takes the white colour resource; the other tabs use plain white on
     * Marshmallow or later and a semi-transparent black before it.
     */
    private fun updateStatusBar(itemId: Int) {
        when (itemId) {
            R.id.nav_mine -> {
                window.statusBarColor = resources.getColor(R.color.white)
            }
            else -> {
                if (AppHelper.isMarshmallowOrLater()) {
                    window.statusBarColor = Color.WHITE
                } else {
                    window.statusBarColor = Color.parseColor("#26000000")
                }
            }
        }
    }

    override fun onBackPressed() {
        // The shelf fragment gets the first chance to handle back even when another tab is
        // showing, and touching the lazy property creates it if needed.
        val consumed = getBookShelfFragment().onBackPressed()
        if (!consumed) {
            showExitDialog()
        }
    }

    private fun showExitDialog() {
        // Confirming calls AppHelper.exitApp; only a consumed back press skips this dialog.
        HeaderImgDialog.HeaderImgDialogBuilder(supportFragmentManager)
                .setMessage("是否确定退出程序?")
                .setNegativeText("取消")
                .setPositiveText("退出")
                .setCallback(object : DialogAction() {
                    override fun onConfirm() {
                        AppHelper.exitApp()
                    }
                })
                .show()
    }

    private fun loadDialogAd() {
        APIManager.get().api.getAdMsg("2").enqueue(object : ResponseResultCallback<SplashAd>() {
            override fun onSuccess(call: Call<SplashAd>?, data: SplashAd?) {
                // A null body is ignored, so no fallback ad is shown in that case.
                data?.let {
                    handleSplashAd(call, it)
                }
            }

            override fun onFail(call: Call<SplashAd>?, error: APIError?) {
                super.onFail(call, error)
                // A failed request falls back to the ad network interstitial, unless the screen is
                // gone.
                if (!isFinishing && !isDestroyed) {
                    showAd()
                }
            }

            protected fun handleSplashAd(call: Call<*>?, ad: SplashAd?) {
                // Nothing is shown once the activity is finishing or destroyed, since both dialog
                // paths need a live activity.
                if (ad != null && !isFinishing && !isDestroyed) {
                    // An empty or null poster uses the ad network interstitial; a poster shows the
                    // server ad in AdDialog.
                    if (TextUtils.isEmpty(ad.poster)) {
                        showAd()
                    } else {
                        AdDialog.showAd(ad, supportFragmentManager)
                    }
                }
            }
        })
    }

    private fun showAd() {
        // When the main dialog ad is disabled, this does nothing at all.
        if (AdManager.isMainDialogAdEnabled()) {
            if (AdManager.adType == AdManager.AdType.TT) {
                // The TT branch loads an interaction ad with the chapter-end code id and a 900 by
                // 900 image size; any other ad type uses the GDT interstitial.
                adNative = AdSdkManager.getAdManager(this)
                        .createAdNative(this)
                val slot = AdSlot.Builder()
                        .setCodeId(AdManager.getChapterEndCodeId())
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(900, 900)
                        .build()
                adNative?.loadInteractionAd(slot, object : TTAdNative.InteractionAdListener {
                    override fun onInteractionAdLoad(ad: TTInteractionAd?) {
                        // The ad can arrive after the screen is destroyed, so it is dropped rather
                        // than shown.
                        if (isDestroyed) {
                            return
                        }
                        ad?.showInteractionAd(this@MainActivity)
                    }

                    override fun onError(code: Int, message: String?) {
                        // Load errors are only logged; no retry is made.
                        Log.d("ad", "error main dialog ${code} and ${message}")
                    }
                })
            } else {
                val ad = InterstitialAD(this,
                        "YOUR_GDT_APP_ID",
                        AdManager.getChapterEndCodeId())
                ad.setADListener(InterstitialAdListener(ad))
                ad.loadAD()
            }

        }
    }

    /**
     * Declared as a nested, non-inner class, so it holds only the ad it shows, and it shows that
     * ad as soon as it is received.
     */
    private class InterstitialAdListener(private val ad: InterstitialAD) : AbstractInterstitialADListener() {
        override fun onNoAD(error: AdError?) {
            Log.d("ad", "error main dialog ${error?.errorCode} ${error?.errorMsg}")
        }

        override fun onADReceive() {
            ad.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the loader reference so the activity no longer holds it after destruction.
        adNative = null
    }

    private fun showFragment(fragment: BaseFragment?) {
        // A null fragment or the one already shown is a no-op, so the same fragment is never
        // hidden and shown again.
        if (fragment == null || currentFragment === fragment) {
            return
        }
        if (null != currentFragment) {
            FragmentUtils.hideFragment(currentFragment!!)
        }
        // Fragments already added are only unhidden; the first visit adds the fragment to
        // R.id.content.
        if (fragment.isAdded) {
            FragmentUtils.showFragment(fragment)
        } else {
            FragmentUtils.addFragment(supportFragmentManager, fragment, R.id.content)
        }
        currentFragment = fragment

    }

    private fun getBookstoreMainFragment(): BookstoreMainFragment {
        return mBookstoreMainFragment
    }

    private fun getBookShelfFragment(): BookShelfFragment {
        return mBookShelfFragment
    }

    private fun getCategoryFragment(): CategoryFragment {
        return mCategoryFragment
    }

    fun showBottomNavigation() {
        bottom_nav?.visibility = View.VISIBLE
    }

    fun hideBottomNavigation() {
        bottom_nav.visibility = View.GONE
    }

    /**
     * Shows the bookstore and moves the navigation highlight to index 1 so the bar matches the
     * content.
     */
    fun showBookstore() {
        showFragment(getBookstoreMainFragment())
        bottom_nav?.currentItem = 1
    }

    private fun showBookShelf() {
        showFragment(getBookShelfFragment())
        bottom_nav?.currentItem = 0
    }

    /**
     * Runs from onCreate after initBottomNavigation, so showing the shelf here replaces the
     * default bookstore tab. The flag is written as soon as the request is sent rather than on
     * success, so the starter books are requested only on the launch that finds the flag unset.
     */
    private fun handleFirstEnter() {
        // 获取新用户的图书
        loadNewCommerBooks()
        // 展示书架
        showBookShelf()
        PreferencesUtil.put("first_enter", false)
    }

    /**
     * Expects JSON such as {"bid":"100","poster":"p.jpg","cid":"5"}. bid and poster are required
     * and cid defaults to an empty string. Text that is not JSON, or lacks bid or poster, throws
     * and lands in the catch, which only logs, so nothing is saved or opened.
     */
    private fun checkClipboardBook() {
        try {
            val text = AppHelper.readClipboardText(this)
            if (!TextUtils.isEmpty(text)) {
                val json = JSONObject(text)
                val bid = json.getString("bid")
                val cid = json.optString("cid", "")
                val poster = json.getString("poster")
                val book = BookInfo()
                book.bid = bid
                book.poster = poster
                // Remembers the bid of the book that came from the clipboard under clip_free_book.
                PreferencesUtil.put("clip_free_book", bid)
                BookShelfDataRepo.getInstance().saveBookShelfRecord(book, AccountHelper.get().getUserId().toString())
                // Overwrites the clipboard with empty text so the next onResume does not open the
                // same book again.
                AppHelper.copyText(this, "", "")
                ReadActivity.startWithChapter(this, book, cid, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()

            Log.e("clip", "no valid free book format ${e.message}")
        }
    }

    private fun loadNewCommerBooks() {
        APIManager.get().api.getNewCommerBook().enqueue(object : ResponseResultCallback<List<BookInfo>>() {
            override fun onSuccess(call: Call<List<BookInfo>>?, data: List<BookInfo>?) {
                data?.let {
                    handleNewBooks(call, it)
                }
            }

            protected fun handleNewBooks(call: Call<List<BookInfo>>?, list: List<BookInfo>) {
                // A response that arrives after destruction is discarded; null data was already
                // filtered out in onSuccess.
                if (isDestroyed) {
                    return
                }
                assignBookUid(list)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a share copied in another app is picked up when the user
        // returns.
        checkClipboardBook()
    }


}
