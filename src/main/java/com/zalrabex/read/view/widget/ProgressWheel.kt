/*
 * Draws a 90-degree arc whose start angle comes from the uptime clock, so where the arc sits
 * depends only on the time of the frame. Each draw schedules the next one about 16 ms later for as
 * long as the view is shown.
 */
package com.zalrabex.read.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.zalrabex.read.R

/**
 * A spinning arc: a quarter circle that turns once a second while the view is shown.
 */
class ProgressWheel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val barWidth = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = barWidth
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }
    private val bounds = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for 40 dp, and resolveSize lets an exact or smaller parent limit win.
        val size = (40 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the arc by half the stroke on every side so that the stroke's outer edge stays
        // inside the padding box.
        val half = barWidth / 2
        bounds.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        // Maps the millisecond within the current second onto 0 to 360 degrees; for example, 250
        // ms into a second gives 90 degrees.
        val angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000
        canvas.drawArc(bounds, angle, 90f, false, paint)
        if (isShown) {
            postInvalidateDelayed(16)
        }
    }
}
