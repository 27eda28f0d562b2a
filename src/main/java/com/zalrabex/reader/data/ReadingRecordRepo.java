/*
 * Saves and loads ReadingRecord rows through DBFlow from one shared instance.
 */
package com.zalrabex.reader.data;

import com.raizlabs.android.dbflow.sql.language.Property;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.zalrabex.reader.data.bean.ReadingRecord;

/**
 * Stores the reading position of each book.
 */
public class ReadingRecordRepo {
    private static final ReadingRecordRepo INSTANCE = new ReadingRecordRepo();
    /**
     * Names the bookId column for the lookup, so the string must match ReadingRecord's column
     * name.
     */
    private static final Property<String> BOOK_ID = new Property<>(ReadingRecord.class, "bookId");

    public static ReadingRecordRepo getInstance() {
        return INSTANCE;
    }

    public void saveRecord(ReadingRecord record) {
        // DBFlow's save inserts a new row or updates the row that has the same bookId key.
        record.save();
    }

    /** The book's saved record, or null when it was never read. */
    public ReadingRecord getRecord(String bookId) {
        return SQLite.select().from(ReadingRecord.class).where(BOOK_ID.eq(bookId)).querySingle();
    }
}
