/*
 * Plays one full-screen video ad and reports the outcome to the caller through the activity
 * result. onCreate shows a loading dialog, and that dialog is dismissed when the ad appears or
 * loading fails. The result is RESULT_OK when the video completed or its bar was clicked, and
 * RESULT_CANCELED when loading failed or the ad closed without either. Back is disabled, so only
 * the ad callbacks end the activity.
 */
package com.zalrabex.read.view.actvitity

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.zalrabex.common.util.ToastUtils
import com.zalrabex.read.R
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.helper.DialogHelper
import com.zalrabex.reader.ad.AdManager
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class VideoAdActivity : AppCompatActivity() {
    private var fullScreenAd: TTFullScreenVideoAd? = null
    /**
     * Set by onVideoComplete or onAdVideoBarClick and read in onAdClose to choose the result.
     */
    private var rewarded = false
    /**
     * Assigned in onCreate before loadFullScreenAd uses it.
     */
    private lateinit var nativeAD: TTAdNative

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_ad)
        nativeAD = AdSdkManager.getManager(applicationContext)
            .createAdNative(this)
        AdSdkManager.getManager(this)
            .requestPermissionIfNecessary(this)
        DialogHelper.showLoading(true)
        // The ad unit comes from AdManager.getBookDetailCodeId.
        loadFullScreenAd(AdManager.getBookDetailCodeId())
    }

    override fun onBackPressed() {
        // Disable back
    }

    private fun finishCanceled() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun finishRewarded() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun loadFullScreenAd(codeId: String, orientation: Int = 1) {
        val slot = AdSlot.Builder()
            .setOrientation(orientation)
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build()
        nativeAD.loadFullScreenVideoAd(slot, object : TTAdNative.FullScreenVideoAdListener {
            // On a load failure, the SDK's message is shown as a toast and the caller gets
            // RESULT_CANCELED.
            override fun onError(code: Int, message: String) {
                DialogHelper.dismissLoadingDialog()
                ToastUtils.showLong(message)
                finishCanceled()
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
                fullScreenAd = ad
                fullScreenAd?.setFullScreenVideoAdInteractionListener(object: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{
                    override fun onAdShow() {
                        DialogHelper.dismissLoadingDialog()
                        ToastUtils.showLong("注意，跳过广告将无法完成任务")
                    }
                    override fun onAdVideoBarClick() {
                        Log.d("ad", "app bar click")
                        // A bar click counts as rewarded and finishes at once, without waiting for
                        // the ad to close.
                        rewarded = true
                        finishRewarded()
                    }

                    override fun onAdClose() {
                        Log.d("ad", "ad close")
                        if (rewarded) {
                            // If the video was skipped, rewarded is still false, so closing yields
                            // RESULT_CANCELED.
                            finishRewarded()
                        } else {
                            finishCanceled()
                        }
                    }

                    override fun onVideoComplete() {
                        // 广告完整播放完成
                        Log.d("ad", "ad complete")
                        // Completion only sets the flag; the activity finishes when the ad is
                        // closed.
                        rewarded = true
                    }

                    override fun onSkippedVideo() {
                        Log.d("ad", "ad skip")
                    }

                })

                // The ad is shown once and the field is cleared; the listener set above keeps
                // handling callbacks.
                fullScreenAd?.showFullScreenVideoAd(this@VideoAdActivity)
                fullScreenAd = null
            }

            override fun onFullScreenVideoCached() {
            }
        })
    }
}
