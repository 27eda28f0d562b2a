/*
 * Maps bookmarks to a DBFlow table in AppDatabase, with public fields that callers fill in before
 * saving.
 */
package com.zalrabex.reader.data.bean;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.zalrabex.read.model.AppDatabase;

/**
 * A bookmark: a page of a chapter, identified by its element range. One mark per book, chapter
 * and start element.
 */
@Table(database = AppDatabase.class)
public class BookMark extends BaseModel {
    @PrimaryKey
    @Column
    public String bookId;
    @PrimaryKey
    @Column
    public String chapterId;
    @PrimaryKey
    @Column
    public int startElement;
    /**
     * This column is not part of the key, so saving a mark with an existing key overwrites it and
     * the other plain columns.
     */
    @Column
    public int endElement;
    @Column
    public int parapghId;
    @Column
    public String chapterName;

    /**
     * Saves the mark. The row is small, so the save runs on the caller's thread, which keeps the
     * change notifications on that thread too.
     */
    public void saveAsync() {
        save();
    }
}
