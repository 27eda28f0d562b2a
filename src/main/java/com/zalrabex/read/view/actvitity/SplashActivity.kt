/*
 * Shows the launch screen, runs an ad for a few seconds and then opens MainActivity. onCreate
 * makes the window full screen and calls initSplash, which starts the ad flow only when
 * checkPermissions(true) passes. fetchSwitchApp runs in both cases and stores the switch settings
 * when they arrive. When AdManager enables the SDK splash ad, or when the fetched ad info has no
 * poster, or when fetching it fails, the SDK splash ad is loaded; otherwise the poster is shown
 * with a skip countdown. Every exit goes through skipToMain, and onDestroy cancels the coroutine
 * and the timer so neither acts after the screen is gone.
 */
package com.zalrabex.read.view.actvitity

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.zalrabex.common.util.Abase
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.read.R
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.navigation.ActivityNavigator
import com.zalrabex.read.helper.AdConfig
import com.zalrabex.read.helper.AppConstants
import com.zalrabex.read.helper.AppHelper
import com.zalrabex.read.model.api.APIError
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.read.model.api.ResponseResultCallback
import com.zalrabex.read.model.bean.AppSwitch
import com.zalrabex.read.model.bean.SplashAd
import com.zalrabex.read.model.glide.GlideApp
import com.zalrabex.reader.ad.AdManager
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.orhanobut.logger.Logger
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import retrofit2.Call

/**
 * app 开屏页
 */

class SplashActivity : PermissionActivity() {
    /**
     * Tick interval for the countdown, in milliseconds.
     */
    private val tickMillis = 1000L
    /**
     * Seconds left on the skip button. It starts at 5, so the timer runs for 5000 ms, and each
     * tick lowers it by one.
     */
    private var skipSeconds = 5
    /**
     * Kept so that the skip button and onDestroy can cancel the countdown.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The ad coroutine from initAd, kept so onDestroy can cancel it.
     */
    private var adJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mDecorView = window.decorView
        // These flags hide the status bar and lay the content out beneath it, so the splash fills
        // the whole screen.
        mDecorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setContentView(R.layout.activity_splash)
        initSplash()
        // This request runs whether or not the permission check let the ad start.
        fetchSwitchApp()
    }

    private fun initAd(){
        // The coroutine runs on the main dispatcher, so view lookups and view changes stay on the
        // UI thread while fetchAdMsg suspends without blocking it.
        adJob = GlobalScope.launch (Dispatchers.Main) {
            try {
                // When the SDK splash ad is enabled, the ad-info request is skipped entirely.
                if (AdManager.isSplashAdEnabled()) {
                    val rootView = findViewById<FrameLayout>(R.id.ad_container)
                    val rootSplash = findViewById<FrameLayout>(R.id.root_splash_holder)
                    loadNetworkSplashAd(rootView,rootSplash)
                } else {
                    val adMsg = fetchAdMsg()
                    // TextUtils.isEmpty is true for both null and "", so a missing poster also
                    // leads to the SDK ad.
                    if (TextUtils.isEmpty(adMsg.poster)) {
                        val rootView = findViewById<FrameLayout>(R.id.ad_container)
                        val rootSplash = findViewById<FrameLayout>(R.id.root_splash_holder)
                        loadNetworkSplashAd(rootView,rootSplash)
                    } else {
                        showFirstPartyAd(adMsg)
                    }
                }
            } catch (ex: Exception) {
                // Any failure, including the ad-info request, also falls back to the network
                // splash ad; a job cancelled by onDestroy stops here.
                if (!isActive) return@launch
                val rootView = findViewById<FrameLayout>(R.id.ad_container)
                val rootSplash = findViewById<FrameLayout>(R.id.root_splash_holder)
                loadNetworkSplashAd(rootView,rootSplash)
            }
        }
    }

    /**
     * 显示自由广告
     */
    private fun showFirstPartyAd(adMsg:SplashAd) {
        // Any exception while setting up the poster goes straight to the main screen.
        try {
            val ivFirstPartyAd = findViewById<ImageView>(R.id.iv_first_party_ad)
            ivFirstPartyAd.visibility = View.VISIBLE
            // Glide loads the poster in the background and fills the image view when the load
            // finishes.
            GlideApp.with(this)
                .load(adMsg.poster)
                .into(findViewById<ImageView>(R.id.iv_first_party_ad))
            findViewById<ImageView>(R.id.iv_first_party_ad).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    AppHelper.openUrl(this@SplashActivity, adMsg.url)
                }
            })
            findViewById<Button>(R.id.ad_timer).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // Cancelling first stops onFinish from calling skipToMain a second time.
                    countDownTimer?.cancel()
                    skipToMain()
                }
            })
            // The poster stays up until the countdown finishes or the user skips it.
            startCountdown()
        } catch (ex: Exception) {
            skipToMain()
        }
    }

    /**
     * app 开屏广告 `穿山甲`
     */
    private fun loadNetworkSplashAd(rootView:ViewGroup,rootSplash:View) {
        // 穿山甲对象
        val adNativeLoader =
            AdSdkManager.getManager(Abase.getContext()).createAdNative(this)
        // Each load outcome ends in skipToMain: a null ad, a timeout, an error, a skip or the ad's
        // time running out. Only onAdShow and onAdClicked do nothing.
        adNativeLoader.loadSplashAd(
            AdSlot.Builder()
                .setCodeId(AdManager.getSplashCodeId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build(), object : TTAdNative.SplashAdListener {
                override fun onSplashAdLoad(ad: TTSplashAd?) {
                    if (ad == null) {
                        skipToMain()
                        return
                    }
                    // The placeholder is hidden and the ad container shown, so only the SDK's view
                    // is visible.
                    rootSplash.visibility = View.INVISIBLE
                    rootView.visibility = View.VISIBLE
                    val splashView: View = ad.splashView
                    // The container is cleared, so it never holds more than one splash view.
                    rootView.removeAllViews()
                    findViewById<FrameLayout>(R.id.ad_container).addView(splashView)
                    ad.setSplashInteractionListener(object :
                        TTSplashAd.AdInteractionListener {
                        override fun onAdSkip() {
                            skipToMain()
                        }

                        override fun onAdShow(view: View?, type: Int) {
                        }

                        override fun onAdClicked(view: View?, type: Int) {

                        }

                        override fun onAdTimeOver() {
                            skipToMain()
                        }
                    })
                }

                override fun onTimeout() {
                    skipToMain()
                }

                override fun onError(errCode: Int, errMg: String?) {
                    skipToMain()
                }
            }
        )
    }

    private suspend fun fetchAdMsg(): SplashAd {
        // await suspends until the response arrives. A failed call throws here, and the catch in
        // initAd handles it.
        return APIManager.get().api.getAdMsgAsync("1")
            .await()
    }

    fun startCountdown() {
        // With skipSeconds at 5, the timer lasts 5000 ms. Each tick shows the decremented value,
        // such as "跳过 4 ", and the label is left unchanged once the value reaches 0. onFinish then
        // opens the main screen.
        countDownTimer = object : CountDownTimer(skipSeconds * 1000L, tickMillis) {
            override fun onTick(millisUntilFinished: Long) {
                skipSeconds--
                if (skipSeconds == 0) {

                } else {
                    findViewById<Button>(R.id.ad_timer).text = "跳过" + " $skipSeconds "
                }
            }

            override fun onFinish() {
                skipToMain()
            }

        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending ad-info request must not go on to the ad or the countdown once this is gone.
        adJob?.cancel()
        if (countDownTimer != null) {
            // The timer exists only if the first-party poster path ran.
            countDownTimer!!.cancel()
        }
    }

    fun skipToMain() {
        // finish removes the splash screen, so Back from MainActivity does not return to it.
        ActivityNavigator.startActivity(this, MainActivity::class.java)
        finish()
    }

    private fun initSplash() {
        // 先进行权限检查，有权限时加载广告
        if (checkPermissions(true)) {
            initAd()
        }
    }

    /**
     * 请求开关信息
     */
    private fun fetchSwitchApp() {
        // The call is enqueued and runs asynchronously, so onCreate does not wait for it.
        APIManager.get().getApi()
            .getSwitchApp()
            .enqueue(SwitchAppCallback())
    }
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        // After a grant under REQUEST_CODE the ad is skipped and the main screen opens directly.
        if (requestCode == REQUEST_CODE) {
            Logger.t("Activity").w("onPermissionsGranted")
            // This path opens the main screen without loading any ad.
            skipToMain()
        }
    }
    override fun onPause() {
        // Page tracking is paired by class name: the page starts in onResume and ends in onPause.
        MobclickAgent.onPageEnd(javaClass.simpleName)
        super.onPause()
    }

    override fun onResume() {
        MobclickAgent.onPageStart(javaClass.simpleName)
        super.onResume()
    }

    /**
     * back button is ignored
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed; other keys go on to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The class is nested but not inner, so it holds no reference to the activity and can outlive
     * it safely.
     */
    class SwitchAppCallback :
        ResponseResultCallback<AppSwitch>() {
        override fun onSuccess(
            call: Call<AppSwitch>,
            data: AppSwitch
        ) {
            saveAppSwitch(call, data)

        }
        protected fun saveAppSwitch(
            call: Call<AppSwitch>,
            response: AppSwitch
        ) {
            // The whole response is stored in AdConfig, and the sign-in flag is saved to
            // preferences from isAttendance.
            AdConfig.config.save(response)
            PreferencesUtil.put(AppConstants.SIGNIN_FLAG_KEY, response.isAttendance)
        }

        override fun onFail(call: Call<AppSwitch>, e: APIError) {
            // Failures are left to the base callback; nothing is stored.
            super.onFail(call, e)
        }
    }
}
