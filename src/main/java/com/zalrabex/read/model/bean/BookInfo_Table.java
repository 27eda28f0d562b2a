/*
 * Static column handles for queries on BookInfo; each one names its column as text, so a condition
 * such as bid.eq(x) builds the WHERE clause, as hasRecord does with bid and uid. Each name must
 * match its BookInfo field, or the query points at a column that does not exist.
 */
package com.zalrabex.read.model.bean;

import com.raizlabs.android.dbflow.sql.language.Property;

/**
 * The columns of BookInfo, as DBFlow's processor would generate them.
 */
public final class BookInfo_Table {

    public static final Property<String> bid = new Property<>(BookInfo.class, "bid");
    public static final Property<String> uid = new Property<>(BookInfo.class, "uid");
    public static final Property<String> title = new Property<>(BookInfo.class, "title");
    public static final Property<String> authorName = new Property<>(BookInfo.class, "authorName");
    public static final Property<String> poster = new Property<>(BookInfo.class, "poster");
    public static final Property<String> description = new Property<>(BookInfo.class, "description");
    public static final Property<Integer> status = new Property<>(BookInfo.class, "status");
    public static final Property<String> recDesc = new Property<>(BookInfo.class, "recDesc");
    public static final Property<String> updated = new Property<>(BookInfo.class, "updated");
    public static final Property<String> lastChapterJson = new Property<>(BookInfo.class, "lastChapterJson");

    private BookInfo_Table() {
    }
}
