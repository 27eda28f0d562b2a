/*
 * Measures at the offered width, with a height scaled by the drawable's intrinsic height-to-width
 * ratio, and ignores the height spec in that case.
 */
package com.zalrabex.read.view.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

/**
 * An ImageView that takes its width from the layout and a height that keeps the image's aspect
 * ratio.
 */
class ScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        // Falls back to the ImageView's own measuring when there is no drawable, when the drawable
        // has no real intrinsic size, or when no width is given.
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0
            || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED
        ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Integer math truncates: a 400 by 300 drawable at width 810 gives 810 * 300 / 400 = 607.
        val height = width * d.intrinsicHeight / d.intrinsicWidth
        setMeasuredDimension(width, height)
    }
}
