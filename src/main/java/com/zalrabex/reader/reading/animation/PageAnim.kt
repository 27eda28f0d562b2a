/*
 * Turns touch events into a page turn and draws its frames. ACTION_DOWN aborts any turn still
 * running and records the start point. The first ACTION_MOVE, or the ACTION_UP of a tap, asks the
 * callback for a page in one direction. Moves then update the touch point and invalidate the view,
 * and ACTION_UP starts the scroller. The view must call scrollAnim on every frame for the scroller
 * to advance, and draw either shows the page at rest or hands a frame to drawTurn. stop() ends
 * every turn and tells scrollListener.
 */
package com.zalrabex.reader.reading.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import com.zalrabex.reader.reading.animation.PageAnimation.Direction
import kotlin.math.abs

/**
 * Base of the horizontal page turns. It holds two page bitmaps: the next bitmap is the page shown
 * at rest and the one new content is drawn into; during a turn the current bitmap holds the page
 * being left. A turn moves a touch point from the start point; subclasses draw one frame from the
 * page on top, the page under it and how far the top page has moved (-width..0).
 */
abstract class PageAnim(
    protected val viewWidth: Int,
    protected val viewHeight: Int,
    protected val view: View,
    private val callback: PageAnimation.PageAnimCallback
) : PageAnimation {

    interface ScrollListener {
        /** A turn animation has come to rest. */
        fun onScrollEnd()
    }

    /**
     * Told from stop() at the end of every turn, including given-up and aborted ones.
     */
    var scrollListener: ScrollListener? = null

    /**
     * Both bitmaps are the size of the view; they swap in changePage, so neither reference keeps a
     * fixed role.
     */
    protected var curPage: Bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565)
    protected var nextPage: Bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565)
    private val scroller = Scroller(view.context, LinearInterpolator())
    /**
     * startX is where the finger went down; lastX is the x of the previous move, used to tell a
     * move back against the turn.
     */
    private var startX = 0f
    private var touchX = 0f
    private var touchY = 0f
    private var lastX = 0f
    private var turn = Direction.NEXT
    private var running = false
    private var moved = false
    /**
     * Set when the callback had no page in the asked direction; the rest of the gesture then
     * neither animates nor settles.
     */
    private var noPage = false
    /** True when the user gave up the current turn. */
    protected var cancelled = false

    fun getNextBitmap(): Bitmap? = nextPage

    /** The background is drawn into the same bitmap as the content. */
    fun getBgBitmap(): Bitmap? = nextPage

    fun getCurPageBitmap(): Bitmap = curPage

    fun isRunning(): Boolean = running

    fun setStartPoint(x: Float, y: Float) {
        startX = x
        lastX = x
    }

    fun setTouchPoint(x: Float, y: Float) {
        touchX = x
        touchY = y
    }

    fun setDirection(direction: Direction) {
        turn = direction
    }

    /** Before new content is drawn, the page at rest becomes the current page. */
    fun changePage() {
        // A swap, not a copy: the old current bitmap is reused for the new page, while the page
        // being left stays in curPage for the turn.
        val page = curPage
        curPage = nextPage
        nextPage = page
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        setTouchPoint(x, event.y)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch first lands any running turn at its end point, so the bitmaps are
                // settled before the new gesture starts.
                abortAnim()
                moved = false
                noPage = false
                cancelled = false
                setStartPoint(x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!moved) {
                    // The first move decides the direction and turns the provider's page.
                    moved = true
                    // x > startX means the finger moved right, which turns back. askForPage also
                    // makes the provider turn, so it runs only once per gesture.
                    askForPage(if (x > startX) Direction.PRE else Direction.NEXT)
                } else {
                    // Moving back against the turn gives it up.
                    cancelled = if (turn == Direction.NEXT) x > lastX else x < lastX
                }
                // lastX is updated on every move, so only the latest step decides cancelled: in a
                // forward turn, x going from 300 to 320 cancels, and a later step left clears it
                // again.
                lastX = x
                // With no page, running stays false and draw keeps showing the page at rest.
                if (!noPage) {
                    running = true
                    view.invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                // A tap turns forward on the right half and back on the left half.
                if (!moved) askForPage(if (x < viewWidth / 2) Direction.PRE else Direction.NEXT)
                // With no page there is nothing to animate and no given-up turn to report.
                if (noPage) return true
                // The provider hears of a given-up turn at release, before the page runs back to
                // its start.
                if (cancelled) callback.onTurnFinished()
                startAnim()
                view.invalidate()
            }
        }
        return true
    }

    private fun askForPage(direction: Direction) {
        setDirection(direction)
        // The callback both checks and performs the turn, so a false result leaves the whole
        // gesture inert.
        noPage = !(if (direction == Direction.NEXT) callback.hasNext() else callback.hasPrev())
    }

    /** Runs the turn from the touch point to its end, or back to the start when cancelled. */
    open fun startAnim() {
        running = true
        // Turning forward from startX 900 on a 1080 wide view ends at -180, so shift reaches
        // -1080; a given-up turn returns to startX, shift 0.
        val end = when {
            cancelled -> startX
            turn == Direction.NEXT -> startX - viewWidth
            else -> startX + viewWidth
        }
        val dx = (end - touchX).toInt()
        // The duration in ms scales with distance, 400 for a full width: a 540 pixel run on 1080
        // takes 200 ms, and a zero run takes none.
        scroller.startScroll(touchX.toInt(), touchY.toInt(), dx, 0, 400 * abs(dx) / viewWidth)
    }

    fun scrollAnim() {
        // The last step still returns true with isFinished set, so stop() runs once, at the end
        // position; between turns this does nothing.
        if (scroller.computeScrollOffset()) {
            setTouchPoint(scroller.currX.toFloat(), scroller.currY.toFloat())
            if (scroller.isFinished) stop()
            view.postInvalidate()
        }
    }

    fun abortAnim() {
        // An interrupted turn jumps to its end point instead of staying midway.
        if (!scroller.isFinished) {
            scroller.abortAnimation()
            setTouchPoint(scroller.finalX.toFloat(), scroller.finalY.toFloat())
        }
        // stop() is skipped when no turn was running, so scrollListener hears only of turns that
        // ended.
        if (running) stop()
        view.postInvalidate()
    }

    /** Ends a turn. After a given-up turn, the page left behind is copied to the page at rest. */
    protected fun stop() {
        running = false
        if (cancelled) {
            // The page left behind is in curPage; copying it into nextPage makes the still view
            // show it again.
            Canvas(nextPage).drawBitmap(curPage, 0f, 0f, null)
            cancelled = false
        }
        scrollListener?.onScrollEnd()
    }

    fun draw(canvas: Canvas) {
        if (running) {
            // shift is clamped so that overshoot past either end draws a whole page, not a gap.
            val shift = touchX - startX
            // Forward, the current page is on top. Back, the new page in nextPage is on top and
            // slides in from the left: a 270 pixel drag right on 1080 gives 270 - 1080 = -810.
            if (turn == Direction.NEXT) drawTurn(canvas, curPage, nextPage, shift.coerceIn(-viewWidth.toFloat(), 0f))
            else drawTurn(canvas, nextPage, curPage, shift.coerceIn(0f, viewWidth.toFloat()) - viewWidth)
        } else {
            // At rest only nextPage is shown.
            canvas.drawBitmap(nextPage, 0f, 0f, null)
        }
    }

    /**
     * Draws one frame. top is the page that moves off to the left (the current page when turning
     * forward, the previous page when turning back); shift is how far it has moved, -width..0.
     */
    protected abstract fun drawTurn(canvas: Canvas, top: Bitmap, under: Bitmap, shift: Float)

    fun clear() {
        // After recycling, neither bitmap can be drawn, so this belongs at the end of the
        // animation's life.
        curPage.recycle()
        nextPage.recycle()
    }
}
