/*
 * Builds the popup from R.layout.popup_action and places it in window coordinates. Each button
 * reports to the listener and then closes the popup, so every close, by button or otherwise, ends
 * in onDismiss. The private constructor leaves ActionPopupFactory as the only way to build one.
 */
package com.zalrabex.reader.reading.popup

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zalrabex.read.R

/**
 * The menu shown over selected text: copy, share and note.
 */
class ActionPopup private constructor(anchor: View, listener: ActionPopupListener) {
    private val window: PopupWindow

    init {
        val content = LayoutInflater.from(anchor.context).inflate(R.layout.popup_action, null)
        window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The action runs before dismiss, so onDismiss always comes after onCopy, onShare or
        // onNote.
        content.findViewById<View>(R.id.popup_copy).setOnClickListener { listener.onCopy(); dismiss() }
        content.findViewById<View>(R.id.popup_share).setOnClickListener { listener.onShare(); dismiss() }
        content.findViewById<View>(R.id.popup_note).setOnClickListener { listener.onNote(); dismiss() }
        // A PopupWindow calls this on every dismiss, so onDismiss is the single end signal for the
        // listener.
        window.setOnDismissListener { listener.onDismiss() }
    }

    fun dismiss() = window.dismiss()

    interface ActionPopupListener {
        fun onCopy()
        fun onShare()
        fun onNote()
        fun onDismiss()
    }

    object ActionPopupFactory {
        /**
         * Shows the menu with its top-left corner at (x, y) in the anchor's coordinates. isTop
         * tells whether the menu sits below the selection; the position already reflects it.
         */
        fun show(anchor: View, x: Int, y: Int, listener: ActionPopupListener, isTop: Boolean): ActionPopup {
            val popup = ActionPopup(anchor, listener)
            val location = IntArray(2)
            // x and y are relative to the anchor; adding its window position gives the coordinates
            // showAtLocation expects: an anchor at (0, 120) with y 300 shows at 420.
            anchor.getLocationInWindow(location)
            popup.window.showAtLocation(anchor, Gravity.TOP or Gravity.START, location[0] + x, location[1] + y)
            return popup
        }
    }
}
