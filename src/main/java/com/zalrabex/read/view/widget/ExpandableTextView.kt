/*
 * Measures each new text once at full height to learn its line count and reports to the listener
 * whether that exceeds COLLAPSED_LINES. If the view is collapsed, it then measures again at that
 * limit. measureAgain marks this pending check: setText sets it and the next onMeasure clears it,
 * so later measures skip the listener.
 */
package com.zalrabex.read.view.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView that can be collapsed to a few lines. After each new text it tells its listener
 * whether the text is longer than the collapsed height; toggle() switches between collapsed and
 * full.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnNeedCollapseListener {
        fun onNeedCollapse(needCollapse: Boolean)
    }

    /** Starts expanded, showing the whole text. */
    var isCollapsed: Boolean = false
        private set

    private var listener: OnNeedCollapseListener? = null
    private var measureAgain = true

    fun setOnNeedCollapseExpandable(listener: OnNeedCollapseListener?) {
        this.listener = listener
    }

    fun toggle() {
        isCollapsed = !isCollapsed
        // Collapsing caps the text at COLLAPSED_LINES; expanding lifts the cap.
        applyMaxLines(if (isCollapsed) COLLAPSED_LINES else Int.MAX_VALUE)
    }

    /** setMaxLines asks for a new layout even when the value is unchanged. */
    private fun applyMaxLines(lines: Int) {
        if (maxLines != lines) {
            maxLines = lines
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Runs from TextView's constructor too, before this class's fields are set. A new text
        // starts expanded.
        measureAgain = true
        isCollapsed = false
        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!measureAgain) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        measureAgain = false
        // The full line count decides whether collapsing is needed at all.
        applyMaxLines(Int.MAX_VALUE)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // With COLLAPSED_LINES of 3, a five-line text reports true and a three-line text reports
        // false.
        val needCollapse = lineCount > COLLAPSED_LINES
        listener?.onNeedCollapse(needCollapse)
        // A new text starts expanded, so this runs only if toggle collapsed the view before this
        // measure pass.
        if (isCollapsed) {
            applyMaxLines(COLLAPSED_LINES)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    companion object {
        const val COLLAPSED_LINES = 3
    }
}
