package com.zalrabex.reader

import android.os.Looper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StopTimerTest {

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun ticksPausesReleases() {
        StopTimer.release()
        val ticks = mutableListOf<Long>()
        val t = StopTimer.getInstance()
        t.setTickListener(object : StopTimer.TickListener {
            override fun onTick(seconds: Long) { ticks += seconds }
        })
        t.start()
        t.start()
        idle(2999)
        assertEquals(listOf(0L, 1L, 2L), ticks)
        t.pause()
        idle(3000)
        assertEquals(3, ticks.size)
        t.start()
        idle(1000)
        // paused time still counts
        assertEquals(listOf(5L, 6L), ticks.drop(3))
        StopTimer.release()
        idle(3000)
        assertEquals(5, ticks.size)
        assertNotSame(t, StopTimer.getInstance())
        StopTimer.release()
    }
}
