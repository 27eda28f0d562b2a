package com.zalrabex.reader.data.bean

/**
 * One drawn character: its element index in the chapter and its box on the page.
 */
class CharElement(val startEle: Int, val xStart: Int, val yStart: Int, val xEnd: Int, val yEnd: Int)
