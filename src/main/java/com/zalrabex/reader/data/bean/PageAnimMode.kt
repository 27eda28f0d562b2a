/*
 * Lists five page-turn animation modes as plain constants that carry no data.
 */
package com.zalrabex.reader.data.bean

enum class PageAnimMode {
    SIMULATION, COVER, SLIDE, SCROLL, NONE
}
