/*
 * Maps a book's reading position to a DBFlow table row. The chapter is kept both as chapterId and
 * as chapterPos, and the position inside it as the element range from startElement to endElement.
 */
package com.zalrabex.reader.data.bean;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.zalrabex.read.model.AppDatabase;

/**
 * Where a book was last read: one row per book.
 */
@Table(database = AppDatabase.class)
public class ReadingRecord extends BaseModel {
    @PrimaryKey
    @Column
    private String bookId;
    @Column
    private String chapterId;
    @Column
    private int chapterPos;
    @Column
    private int startElement;
    @Column
    private int endElement;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public int getChapterPos() {
        return chapterPos;
    }

    public void setChapterPos(int chapterPos) {
        this.chapterPos = chapterPos;
    }

    public int getStartElement() {
        return startElement;
    }

    public void setStartElement(int startElement) {
        this.startElement = startElement;
    }

    public int getEndElement() {
        return endElement;
    }

    public void setEndElement(int endElement) {
        this.endElement = endElement;
    }
}
