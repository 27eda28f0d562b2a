/*
 * Holds a list of BookInfo entries with a getter and a setter; the list is null until set.
 */
package com.zalrabex.reader.data.bean;

import com.zalrabex.read.model.bean.BookInfo;

import java.util.List;

/**
 * The server's view of favourite books, each with its latest chapter and update time.
 */
public class SyncCloudData {

    private List<BookInfo> books;

    public List<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
    }
}
