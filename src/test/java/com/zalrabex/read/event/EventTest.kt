/*
 * Checks EventDispatcher over EventBus and the main-thread poster of BaomiApplication. Sub and
 * Late record what they receive, and Late also takes sticky events, so the test can see how
 * duplicate, null and late registrations are handled. The poster tests post from another thread
 * and from the test thread. They check that work runs only when the main looper runs, runs in
 * order on the main thread, and never runs once cancelled.
 */
package com.zalrabex.read.event

import android.os.Looper
import com.zalrabex.read.app.BaomiApplication
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class EventTest {

    class Sub {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: Event<*>) { got += e }
    }
    class Late {
        val got = mutableListOf<Any>()
        @Subscribe(sticky = true) fun on(e: Event<*>) { got += e }
    }

    @Test
    fun registerPostSticky() {
        val d = EventDispatcher.getInstance()
        val s = Sub()
        val e = Event<Any>().apply { code = 99 }
        d.register(s)
        // Registering twice and registering null do not throw, and s still receives e only once.
        d.register(s)
        d.register(null)
        d.post(e)
        assertEquals(listOf(e), s.got)
        val st = Event<Any>().apply { code = 98 }
        // A null sticky post is ignored; st is kept and delivered to Late as soon as it registers.
        d.postSticky<Any>(null)
        d.postSticky(st)
        val late = Late()
        d.register(late)
        assertEquals(listOf(st), late.got)
        d.unregister(s)
        d.unregister(s)
        d.unregister(null)
        d.post(e)
        // s received st while still registered and nothing after unregistering; late got st on
        // registering and then e.
        assertEquals(listOf(e, st), s.got)
        assertEquals(listOf(st, e), late.got)
        d.unregister(late)
        // Sticky events stay in the default EventBus across tests, so they are removed here.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun posterRunsOnMain() {
        val p = BaomiApplication.mainThreadPoster
        val ran = mutableListOf<Thread>()
        thread { p.post { ran += Thread.currentThread() }; p.post { ran += Thread.currentThread() } }.join()
        System.gc()
        assertTrue(ran.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Looper.getMainLooper().thread, Looper.getMainLooper().thread), ran)
        // After everything has run, queue.prev is null.
        assertNull(p.queue.prev)
    }

    @Test
    fun posterCancelsOneOrAll() {
        val p = BaomiApplication.mainThreadPoster
        val ran = mutableListOf<String>()
        val a = Runnable { ran += "a" }
        p.post(a)
        p.post { ran += "b" }
        p.removeCallbacks(a)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b"), ran)
        p.post(a)
        p.post { ran += "c" }
        // removeCallbacks(null) drops every pending task, so neither a nor c runs.
        p.removeCallbacks(null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("b"), ran)
        assertNull(p.queue.prev)
    }
}
