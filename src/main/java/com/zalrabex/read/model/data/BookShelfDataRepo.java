/*
 * One shared repository writes and removes shelf rows through DBFlow. Each BookInfo is stamped
 * with the uid passed in, so its row key is bid plus that uid. Saves go one book at a time, while
 * several deletes run in one transaction, so a failure part way through undoes them all.
 */
package com.zalrabex.read.model.data;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.zalrabex.read.model.AppDatabase;
import com.zalrabex.read.model.bean.BookInfo;

import java.util.List;

/**
 * The shelf: BookInfo rows keyed by book id and user id.
 */
public class BookShelfDataRepo {
    private static BookShelfDataRepo instance;

    private BookShelfDataRepo() {
    }

    public static synchronized BookShelfDataRepo getInstance() {
        if (instance == null) {
            instance = new BookShelfDataRepo();
        }
        return instance;
    }

    /**
     * Stores the book under uid; a book already there is overwritten.
     */
    public void saveBookShelfRecord(BookInfo book, String uid) {
        if (book == null) {
            return;
        }
        // This changes the caller's object: its uid is replaced before the save.
        book.setUid(uid);
        book.save();
    }

    /**
     * Removes the books' rows of uid in one transaction.
     */
    public void deleteBookShelfRecords(final List<BookInfo> books, final String uid) {
        if (books == null || books.isEmpty()) {
            return;
        }
        FlowManager.getDatabase(AppDatabase.class).executeTransaction(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                for (BookInfo book : books) {
                    // The uid is set first because delete matches on both key parts. A book still
                    // holding another uid would miss this user's row.
                    book.setUid(uid);
                    book.delete();
                }
            }
        });
    }
}
