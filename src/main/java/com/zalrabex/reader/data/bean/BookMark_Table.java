/*
 * Gives queries a typed bookId column for filtering bookmarks by book; the name must equal the
 * BookMark column.
 */
package com.zalrabex.reader.data.bean;

import com.raizlabs.android.dbflow.sql.language.Property;

/**
 * The BookMark columns that queries name (written by hand in place of DBFlow's generated class).
 */
public final class BookMark_Table {
    public static final Property<String> bookId = new Property<>(BookMark.class, "bookId");
}
