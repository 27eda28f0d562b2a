// Stand-in for DBFlow 4 (not served here): one SQLite database named by a @Database class.
package com.raizlabs.android.dbflow.config;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.HashSet;
import java.util.Set;

public class DatabaseDefinition {
    private final SQLiteOpenHelper helper;
    private final Set<String> createdTables = new HashSet<>();

    DatabaseDefinition(Class<?> databaseClass) {
        Database annotation = databaseClass.getAnnotation(Database.class);
        if (annotation == null) {
            throw new IllegalArgumentException(databaseClass.getName() + " has no @Database");
        }
        String name = annotation.name().isEmpty() ? databaseClass.getSimpleName() : annotation.name();
        helper = new SQLiteOpenHelper(FlowManager.getContext(), name + ".db", null, annotation.version()) {
            // DBFlow creates every table of the database here; this stub leaves each one to
            // ensureTable.
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use of each model class
            }

            // Nothing happens on a version change here; DBFlow runs the database's migrations.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    /** Runs createSql once per table name for this database. */
    public synchronized void ensureTable(String table, String createSql) {
        if (createdTables.add(table)) {
            getWritableDatabase().execSQL(createSql);
        }
    }

    /** Runs the transaction on the calling thread; an exception rolls it back and is rethrown. */
    public void executeTransaction(ITransaction transaction) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            transaction.execute(new DatabaseWrapper(db));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    synchronized void close() {
        helper.close();
        createdTables.clear();
    }
}
