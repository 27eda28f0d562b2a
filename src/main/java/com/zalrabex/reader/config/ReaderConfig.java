/*
 * Computes the padding once, when the class loads, from the system display density; at density 2,
 * 16 dp is 32 px.
 */
package com.zalrabex.reader.config;

import android.content.res.Resources;

/**
 * Page layout constants shared by the paginator and the renderer.
 */
public class ReaderConfig {

    /** Left and right text padding of a page, 16 dp. */
    public static final PagePadding pagePadding =
            new PagePadding((int) (16 * Resources.getSystem().getDisplayMetrics().density));

    public static class PagePadding {
        public final int horizontal;

        PagePadding(int horizontal) {
            this.horizontal = horizontal;
        }
    }
}
