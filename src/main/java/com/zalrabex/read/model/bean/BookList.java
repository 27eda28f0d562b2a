/*
 * A title with the books listed under it; both are plain fields that stay null until set.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

/**
 * A titled list of books, e.g. all the books of a bookstore module.
 */
public class BookList {

    private String title;
    private List<BookInfo> books;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BookInfo> getBooks() {
        return books;
    }

    public void setBooks(List<BookInfo> books) {
        this.books = books;
    }
}
