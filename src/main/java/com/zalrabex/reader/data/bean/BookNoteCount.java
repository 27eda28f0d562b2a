/*
 * Holds one paragraph id and its note count, with plain accessors and no logic; both values stay 0
 * until set.
 */
package com.zalrabex.reader.data.bean;

/**
 * How many notes readers left on one paragraph of a chapter.
 */
public class BookNoteCount {

    private int paragraphId;
    private int count;

    public int getParagraphId() {
        return paragraphId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
