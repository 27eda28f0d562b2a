/*
 * Checks AdManager's switch and point getters and the day-stamped counters that DailyAdQuota and
 * AdManager keep in preferences. Each counter is stored as "date,value"; a date other than today
 * or a value that is not a number reads as zero, and a stale read count is rewritten with today's
 * date. The ad-watch quota reaches its limit on the second watch of a day, and the dialog flag
 * holds only a date.
 */
package com.zalrabex.reader

import com.zalrabex.common.util.PreferencesUtil as P
import com.zalrabex.common.util.TimeUtils
import com.zalrabex.read.TestHost
import com.zalrabex.read.helper.AdConfig
import com.zalrabex.read.model.api.APIManager
import com.zalrabex.reader.ad.AdManager as M
import com.zalrabex.reader.DailyAdQuota as Q
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdQuotaTest {

    private val today = TimeUtils.getTodayString()
    private fun on() = listOf(M.isChapterCountAdEnabled(), M.isReadLastPageAdEnabled(), M.isReadTimeAdEnabled(),
        M.isBookstoreAdEnabled(), M.isBookDetailAdEnabled(), M.isSplashAdEnabled(), M.isMainDialogAdEnabled())

    @Test
    fun switchesFromServer() {
        TestHost.connect()
        // Before any switches are saved, every ad reads as off.
        assertFalse(on().any { it })
        val s = APIManager.get().getApi().getSwitchApp().execute().body()!!
        AdConfig.config.save(s.copy(chapterCountAd = true, readTimeAd = true, bookDetailAd = true, mainDialogAd = true))
        // Only the four flags set in the copy read true; the other three read false.
        assertEquals(listOf(true, false, true, false, true, false, true), on())
        assertEquals(listOf(5, 10, 20), listOf(M.getChapterCountAdPoint(), M.getReadTimeAdPointA(), M.getReadTimeAdPointB()))
    }

    @Test
    fun dailyCounters() {
        assertEquals(0, Q.getLocalReadCount())
        Q.saveLocalReadCount(3)
        assertEquals(3, Q.getLocalReadCount())
        // "2000-01-01,3" is a past day, so the count reads 0 and the key is rewritten as
        // "$today,0".
        P.put("local_read_time", "2000-01-01,3")
        assertEquals(0, Q.getLocalReadCount())
        assertEquals("$today,0", P.get("local_read_time", ""))
        P.put("local_read_time", "$today,x")
        assertEquals(0, Q.getLocalReadCount())

        Q.recordAdWatch()
        // After one watch hasWatchedOnce is true and the limit is not reached; the second watch
        // flips both, so the daily limit is two.
        assertTrue(Q.hasWatchedOnce() && !Q.hasReachedAdLimit())
        Q.recordAdWatch()
        assertTrue(!Q.hasWatchedOnce() && Q.hasReachedAdLimit())
        P.put("watch_ad", "2000-01-01,2")
        assertFalse(Q.hasReachedAdLimit())
        Q.recordAdWatch()
        assertTrue(Q.hasWatchedOnce())
        P.put("watch_ad", "$today,x")
        assertFalse(Q.hasWatchedOnce() || Q.hasReachedAdLimit())

        M.saveChapterCountToday(4)
        assertEquals(4, M.chapterCountToday)
        P.put("chapter_count", "2000-01-01,4")
        assertEquals(0, M.chapterCountToday)
        // A value with an extra field, "$today,1,2", also reads 0.
        P.put("chapter_count", "$today,1,2")
        assertEquals(0, M.chapterCountToday)

        assertFalse(M.hasShownDialogToday())
        M.markDialogShownToday()
        assertTrue(M.hasShownDialogToday())
        // Any date but today means the dialog has not been shown.
        P.put("show_dialog_ad", "2000-01-01")
        assertFalse(M.hasShownDialogToday())
    }
}
