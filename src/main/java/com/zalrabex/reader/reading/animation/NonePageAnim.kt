/*
 * Turns pages with no motion: releasing ends the turn at once, and while dragging each frame shows
 * the page being left if the turn is given up, else the page at rest.
 */
package com.zalrabex.reader.reading.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** The page changes at once, with no animation. */
class NonePageAnim(w: Int, h: Int, view: View, callback: PageAnimation.PageAnimCallback) :
    PageAnim(w, h, view, callback) {

    /**
     * Without the scroller, stop() runs during ACTION_UP, so a given-up turn is copied back before
     * the next draw.
     */
    override fun startAnim() = stop()

    override fun drawTurn(canvas: Canvas, top: Bitmap, under: Bitmap, shift: Float) {
        canvas.drawBitmap(if (cancelled) curPage else nextPage, 0f, 0f, null)
    }
}
