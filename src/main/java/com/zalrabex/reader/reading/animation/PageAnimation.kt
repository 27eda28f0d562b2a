/*
 * Direction tells which way a turn goes, PRE back and NEXT forward. PageAnimCallback is how
 * PageAnim makes the page provider move and reports a given-up turn.
 */
package com.zalrabex.reader.reading.animation

/**
 * The types shared by the page turn animations and the view that drives them.
 */
interface PageAnimation {

    enum class Direction { PRE, NEXT }

    interface PageAnimCallback {
        /** Asks the page provider to turn back; false when there is no previous page. */
        fun hasPrev(): Boolean

        /** Asks the page provider to turn forward; false when there is no next page. */
        fun hasNext(): Boolean

        /** A turn was given up by the user, so the provider goes back to the page shown before. */
        fun onTurnFinished()
    }
}
