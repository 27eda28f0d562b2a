/*
 * The under page is drawn still at the origin and the top page over it, offset by shift, so at
 * shift -width the top page has left the screen.
 */
package com.zalrabex.reader.reading.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** The top page slides away over the page under it, which stays still. */
class CoverPageAnim(w: Int, h: Int, view: View, callback: PageAnimation.PageAnimCallback) :
    PageAnim(w, h, view, callback) {

    override fun drawTurn(canvas: Canvas, top: Bitmap, under: Bitmap, shift: Float) {
        canvas.drawBitmap(under, 0f, 0f, null)
        canvas.drawBitmap(top, shift, 0f, null)
    }
}
