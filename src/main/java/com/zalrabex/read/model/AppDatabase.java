/*
 * Declares the DBFlow database name and schema version that tables such as BookInfo point to
 * through their @Table annotation.
 */
package com.zalrabex.read.model;

import com.raizlabs.android.dbflow.annotation.Database;

/**
 * The app's DBFlow database: BookInfo (the shelf), BookMark and ReadingRecord.
 */
@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase {
    public static final String NAME = "AppDatabase";
    public static final int VERSION = 1;
}
