/*
 * Bundles one book with a latest-chapter text, three counters and recommended books, each behind a
 * getter and setter. The counters are int fields, so an absent count reads as 0, while an absent
 * text or list reads as null.
 */
package com.zalrabex.read.model.bean;

import java.util.List;

/**
 * The detail screen's data: the book with its latest chapter, its counts and other books to try.
 */
public class BookDetail {

    /**
     * The book and the recommended entries share the BookInfo type that the shelf stores, so any
     * of them can be passed to BookShelfDataRepo.
     */
    private BookInfo book;
    private String latestChapterTip;
    private int wordCount;
    private int pvCount;
    private int favCount;
    private List<BookInfo> recommends;

    public BookInfo getBook() {
        return book;
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    public String getLatestChapterTip() {
        return latestChapterTip;
    }

    public void setLatestChapterTip(String latestChapterTip) {
        this.latestChapterTip = latestChapterTip;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getPvCount() {
        return pvCount;
    }

    public void setPvCount(int pvCount) {
        this.pvCount = pvCount;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public List<BookInfo> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<BookInfo> recommends) {
        this.recommends = recommends;
    }
}
