/*
 * Counts whole seconds from a base time taken from elapsedRealtime and passes each count to an
 * optional listener. While running, it re-posts a runnable on a Handler every second. start and
 * pause set the running flag, and updateScheduling turns that flag into posting or removing the
 * ticker. tickScheduled records which of those states is already in place. The companion holds one
 * shared timer, and release drops it so the next getInstance builds a fresh one with a new base
 * time.
 */
package com.zalrabex.reader

import android.os.Handler
import android.os.SystemClock
import android.text.format.DateUtils
import android.util.Log

class StopTimer {

    private val tag = "StopTimer"
    private var running: Boolean = false
    private var tickScheduled = false

    private val formatBuilder = StringBuilder(8)
    private var elapsedText = ""
    private var listener: TickListener? = null

    private var secondsPassed = 0L
    private var pausedDuration = 0L
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the timer, so
     * ticks run on that thread.
     */
    private val handler = Handler()
    private var baseTime = SystemClock.elapsedRealtime() //系统启动之后走过的时间
    private val ticker = object : Runnable {
        override fun run() {
            if (tickScheduled) {
                tickAt(SystemClock.elapsedRealtime())
                handler.removeCallbacks(this)
                // Removing first keeps at most one pending tick, even if the runnable had been
                // posted twice.
                handler.postDelayed(this, 1000)
            }
        }
    }

    fun start() {
        running = true
        if (baseTime == 0L) {
            baseTime = SystemClock.elapsedRealtime()
        }
        updateScheduling()
    }

    fun pause() {
        if (running) {
            Log.d("timer", "pause timer called")
            running = false
            pausedDuration = 0
            handler.removeCallbacksAndMessages(null)
            updateScheduling()
            if (baseTime != 0L) {
                pausedDuration = SystemClock.elapsedRealtime() - baseTime
            }
        }
    }

    fun setTickListener(listener: TickListener?) {
        this.listener = listener
    }

    private fun updateScheduling() {
        // Acts only when the flags differ, so calling start twice still posts a single ticker.
        if (running != tickScheduled) {
            if (running) {
                tickAt(SystemClock.elapsedRealtime())
                handler.postDelayed(ticker, 1000)
            } else {
                handler.removeCallbacks(ticker)
            }
            tickScheduled = running
        }
    }

    @Synchronized
    private fun tickAt(timestamp : Long) {
        if (baseTime != 0L) {
            secondsPassed = timestamp - baseTime
            // Milliseconds are truncated to whole seconds: 65,400 ms becomes 65, which
            // formatElapsedTime shows as 01:05.
            secondsPassed /= 1000
            elapsedText = DateUtils.formatElapsedTime(formatBuilder, secondsPassed)
            Log.d("timer", "tick $elapsedText seconds $secondsPassed")
            listener?.onTick(secondsPassed)
        } else {
            Log.e("timer","base time is zero")
        }
    }

    interface TickListener {
        fun onTick(seconds: Long)
    }

    companion object {
        private var instance: StopTimer? = null

        fun getInstance(): StopTimer {
            var timer: StopTimer? = instance
            if (null == timer) {
                timer = StopTimer()
                instance = timer
            }
            return timer
        }

        fun release() {
            instance?.let {
                it.handler?.removeCallbacksAndMessages(null)
            }
            //tick listener set null
            instance?.setTickListener(null)
            instance = null
        }
    }
}
