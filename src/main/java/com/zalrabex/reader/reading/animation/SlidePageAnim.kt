/*
 * The under page sits one width right of the top page and both share the shift, so at shift -width
 * the under page fills the view.
 */
package com.zalrabex.reader.reading.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Both pages move together, side by side. */
class SlidePageAnim(w: Int, h: Int, view: View, callback: PageAnimation.PageAnimCallback) :
    PageAnim(w, h, view, callback) {

    override fun drawTurn(canvas: Canvas, top: Bitmap, under: Bitmap, shift: Float) {
        canvas.drawBitmap(top, shift, 0f, null)
        canvas.drawBitmap(under, shift + viewWidth, 0f, null)
    }
}
