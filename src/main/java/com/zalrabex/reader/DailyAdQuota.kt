/*
 * Keeps two per-day counters in preferences: today's reading count and today's ad-watch count.
 * Each is stored as today's string from TimeUtils, a comma, and the number. A reader returns the
 * number only when the stored date matches today. Otherwise it rewrites the value as today and
 * zero, so each counter restarts when the day changes. Callers advance the ad count with
 * recordAdWatch and check it against one and two watches.
 */
package com.zalrabex.reader

import android.text.TextUtils
import com.zalrabex.common.util.PreferencesUtil
import com.zalrabex.common.util.TimeUtils

object DailyAdQuota {
    /**
     * 今日阅读
     */
    fun getLocalReadCount(): Int {
        val time = PreferencesUtil.get("local_read_time", "")
        if (!TextUtils.isEmpty(time)) {
            val times = time.split(",")
            if (times.size == 2) {
                val dateTime = times[0]
                val readTime = times[1]
                val today = TimeUtils.getTodayString()
                if (TextUtils.equals(dateTime, today)) {
                    // A count that does not parse falls through to the reset below, the same as a
                    // stale date.
                    readTime.toIntOrNull()?.let { return it }
                }
            }
        }
        saveLocalReadCount(0)
        return 0
    }

    /**
     * Returns true if an ad has been watched once today
     * 是否看了1次广告
     */
    fun hasWatchedOnce(): Boolean {
        // True only at exactly one watch; after a second watch this is false and hasReachedAdLimit
        // is true.
        return getAdWatchCount() == 1
    }

    fun hasReachedAdLimit(): Boolean {
        return getAdWatchCount() >= 2
    }

    /**
     * Add to the ad watch count
     * 记录一次广告次数
     */
    fun recordAdWatch() {
        // The count is read before it is written, so the first watch of a new day becomes 0 + 1 =
        // 1, not yesterday's count plus one.
        saveAdWatchCount(getAdWatchCount() + 1)
    }

    /**
     * 保存看广告次数
     */
    private fun saveAdWatchCount(count: Int) {
        PreferencesUtil.put("watch_ad", TimeUtils.getTodayString() + "," + count)
    }

    /**
     * 获取看广告次数
     */
    private fun getAdWatchCount(): Int {
        val watchCount = PreferencesUtil.get("watch_ad", "")
        if (!TextUtils.isEmpty(watchCount)) {
            val times = watchCount.split(",")
            if (times.size == 2) {
                val dateTime = times[0] //存储的日期
                val countStr = times[1]
                val today = TimeUtils.getTodayString()
                if (TextUtils.equals(dateTime, today)) {
                    try {
                        return countStr.toInt()
                    } catch (e: NumberFormatException) {
                    }
                }
            }
        }
        saveAdWatchCount(0)
        return 0
    }

    /**
     * save today read count
     */
    fun saveLocalReadCount(readCount: Int) {
        PreferencesUtil.put("local_read_time", TimeUtils.getTodayString() + "," + readCount)
    }
}
