/*
 * Draws a curl frame in layers: the under page, the top page cut off at the fold, the top page's
 * mirrored back between the fold and its edge under a white wash, then a shadow line on the fold.
 */
package com.zalrabex.reader.reading.animation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.max

/**
 * A page curl, drawn as a vertical fold: the part of the top page right of the fold is turned
 * over, showing its back (the mirrored page, lightened) between the fold and the page's edge.
 */
class SimulationPageAnim(w: Int, h: Int, view: View, callback: PageAnimation.PageAnimCallback) :
    PageAnim(w, h, view, callback) {

    private val foldPaint = Paint().apply { color = Color.argb(90, 0, 0, 0); strokeWidth = 3f }

    override fun drawTurn(canvas: Canvas, top: Bitmap, under: Bitmap, shift: Float) {
        val h = viewHeight.toFloat()
        // The fold moves at the pace of the touch and the edge twice as fast, as if the turned
        // part lay flat back over the page: at shift -300 on 1080 the fold is at 780 and the edge
        // at 480.
        val fold = viewWidth + shift
        val edge = max(viewWidth + 2 * shift, 0f)
        canvas.drawBitmap(under, 0f, 0f, null)
        canvas.save()
        canvas.clipRect(0f, 0f, fold, h)
        canvas.drawBitmap(top, 0f, 0f, null)
        canvas.restore()
        canvas.save()
        canvas.clipRect(edge, 0f, fold, h)
        // Mirroring around the fold maps the cut-off part, fold..width, onto edge..fold, so the
        // flap shows the page's own turned part reversed.
        canvas.scale(-1f, 1f, fold, 0f)
        canvas.drawBitmap(top, 0f, 0f, null)
        // drawColor obeys the clip, so only the flap is lightened.
        canvas.drawColor(Color.argb(150, 255, 255, 255))
        canvas.restore()
        canvas.drawLine(fold, 0f, fold, h, foldPaint)
    }
}
