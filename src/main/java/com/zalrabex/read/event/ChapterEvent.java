/*
 * Event type that carries a BookChapter and has a shared numeric event code.
 */
package com.zalrabex.read.event;

import com.zalrabex.read.model.bean.BookChapter;

public class ChapterEvent extends Event<BookChapter> {
    public static int CHAPTER_EVENT_CODE=10000;
}
