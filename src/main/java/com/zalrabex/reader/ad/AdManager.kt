/*
 * Looks up ad placement ids, per-placement on/off switches and tuning points, keeps small per-day
 * records, and fetches feed ads. The id getters choose by adType and by whether the app's channel
 * is the special one. The switches and points are read from AdConfig on every call, not cached.
 * The dialog-shown record stores a yyyy-MM-dd date. The chapter count stores today's string from
 * TimeUtils with a count and resets when the day differs. loadFeedAd asks the ad SDK for feed ads
 * and reports the result through Callback.
 */
package com.zalrabex.reader.ad

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.zalrabex.common.util.Abase
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.common.util.TimeUtils
import com.zalrabex.read.ad.AdSdkManager
import com.zalrabex.read.helper.AdConfig
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.leon.channel.helper.ChannelReaderUtil
import java.text.SimpleDateFormat
import java.util.Calendar

object AdManager {

    //广告类型
    enum class AdType {
        TT,
        //广点通
        GDT,
    }

    //阅读页面广告id
    fun getReadPageCodeId(): String {
        return if (adType === AdType.TT) {
            if (isSpecialChannel) {
                "READ_PAGE_AD_CODE_ID"
            } else "READ_PAGE_AD_CODE_ID"
        } else {
            if (isSpecialChannel) {
                "READ_PAGE_AD_CODE_ID"
            } else "READ_PAGE_AD_CODE_ID"
        }
    }

    //章节结束广告ID
    fun getChapterEndCodeId(): String {
        return if (adType === AdType.TT && !isSpecialChannel) "CHAPTER_END_AD_CODE_ID" else "CHAPTER_END_AD_CODE_ID"
    }

    //书城广告ID
    fun getBookstoreCodeId(): String {
        return if (adType === AdType.TT && !isSpecialChannel) "BOOKSTORE_AD_CODE_ID" else "BOOKSTORE_AD_CODE_ID"
    }

    //阅读时间广告ID
    fun getReadTimeCodeId(): String {
        return if (isSpecialChannel) "READ_TIME_AD_CODE_ID"
        else
            "READ_TIME_AD_CODE_ID"
    }

    //开屏广告ID
    fun getSplashCodeId(): String {
        return if (isSpecialChannel) "SPLASH_AD_CODE_ID"
        else "SPLASH_AD_CODE_ID"
    }

    //书籍详情广告ID
    fun getBookDetailCodeId(): String {
        return if (isSpecialChannel) "BOOK_DETAIL_AD_CODE_ID"
        else "BOOK_DETAIL_AD_CODE_ID"
    }

    //信息流广告ID
    fun getFeedCodeId(): String {
        return if (isSpecialChannel) "FEED_AD_CODE_ID"
        else "FEED_AD_CODE_ID"
    }

    val mainDialogCodeId: String
        //小窗广告ID
        get() = if (isSpecialChannel) "MAIN_DIALOG_AD_CODE_ID"
        else "MAIN_DIALOG_AD_CODE_ID"

    //特殊渠道
    val isSpecialChannel: Boolean
        get() = TextUtils.equals(ChannelReaderUtil.getChannel(Abase.getContext()), "50308")

    //广告类型
    val adType: AdType
        get() = AdType.TT

    /**
     * 章节广告
     */
    fun isChapterCountAdEnabled(): Boolean {
        return AdConfig.get().chapterCountAd
    }

    /**
     * 阅读末页广告开关
     */
    fun isReadLastPageAdEnabled(): Boolean {
        return AdConfig.get().readLastPageAd
    }

    //阅读时间广告开关
    fun isReadTimeAdEnabled(): Boolean {
        return AdConfig.get().readTimeAd
    }

    //书城广告开关
    fun isBookstoreAdEnabled(): Boolean {
        return AdConfig.get().bookstoreAd
    }

    //书籍详情广告开关
    fun isBookDetailAdEnabled(): Boolean {
        return AdConfig.get().bookDetailAd
    }

    //开屏页广告开关
    fun isSplashAdEnabled(): Boolean {
        return AdConfig.get().splashAd
    }

    //小窗广告插入主页弹窗开关
    fun isMainDialogAdEnabled(): Boolean {
        return AdConfig.get().mainDialogAd
    }

    //阅读章节点
    fun getChapterCountAdPoint(): Int {
        return AdConfig.get().chapterCountAdPoint
    }

    //阅读时间点A
    fun getReadTimeAdPointA(): Int {
        return AdConfig.get().readTimeAdPointA
    }

    //阅读时间点B
    fun getReadTimeAdPointB(): Int {
        return AdConfig.get().readTimeAdPointB
    }

    /**
     * 今天是否已显示弹窗广告
     */
    fun hasShownDialogToday(): Boolean {
        val calendar = Calendar.getInstance()
        // Formats the date the same way markDialogShownToday does, so this is true only on the
        // same calendar day as the last mark.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = dateFormat.format(calendar.time)
        val recordDate = PreferencesUtil.get("show_dialog_ad", "")
        return TextUtils.equals(recordDate, currentDate)
    }

    /**
     * 记录今天已显示弹窗广告
     */
    fun markDialogShownToday() {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = dateFormat.format(calendar.time)
        PreferencesUtil.put("show_dialog_ad", currentDate)
    }

    /**
     * 每日阅读章节
     */
    val chapterCountToday: Int
        get() {
            val lastData = PreferencesUtil.get("chapter_count", "")
            if (!TextUtils.isEmpty(lastData)) {
                val times = lastData.split(",")
                if (times.size == 2) {
                    val time = times[0]
                    val countStr = times[1]
                    val today = TimeUtils.getTodayString()
                    if (TextUtils.equals(time, today)) {
                        // A count that fails to parse is treated like a stale date and rewritten
                        // as today with zero.
                        try {
                            return countStr.toInt()
                        } catch (e: NumberFormatException) {
                        }
                    }
                }
            }
            saveChapterCountToday(0)
            return 0
        }

    /**
     * 保存今天章节
     *
     * @param chapterCount 章节数量
     */
    fun saveChapterCountToday(chapterCount: Int) {
        PreferencesUtil.put("chapter_count", TimeUtils.getTodayString() + "," + chapterCount)
    }

    //拉取广告
    fun loadFeedAd(
        codeId: String,
        context: Context?,
        callback: Callback
    ) {
        // With no context the call returns without invoking either callback, so a caller waiting
        // on the callback hears nothing.
        if (context == null) return
        // Requests up to three ads, with deep-link support and an image size of 640 by 320.
        val adSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(640, 320)
            .setAdCount(3)
            .build()
        val adNative: TTAdNative =
            AdSdkManager.getAdManager(context).createAdNative(context)
        adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onError(code: Int, message: String?) {
                Log.d("wtf", "load ad error $code $message")
                // The failure message joins the SDK code and message with a space; for example,
                // code 5 with message "x" gives "5 x".
                callback.onLoadFailed("$code $message")
            }

            override fun onFeedAdLoad(ads: List<TTFeedAd>?) {
                // A null or empty list is reported as a failure, so onLoadSuccess always receives
                // at least one ad.
                if (ads == null || ads.isEmpty()) {
                    callback.onLoadFailed("load ad empty")
                } else {
                    callback.onLoadSuccess(ads)
                }
            }
        })
    }

    //拉取广告回调
    interface Callback {
        fun onLoadSuccess(ads: List<TTFeedAd>)
        fun onLoadFailed(msg: String)
    }
}
