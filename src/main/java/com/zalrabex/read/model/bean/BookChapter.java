/*
 * A chapter record with a setter for each field. ChapterLauncher downloads from its url and posts
 * the record itself inside its ChapterEvent.
 */
package com.zalrabex.read.model.bean;

/**
 * One chapter of a book's catalogue; url is where its plain text is served.
 */
public class BookChapter {

    private String cid;
    private String title;
    private String url;
    /** "yyyy-MM-dd HH:mm:ss" */
    private String updated;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /** The date part of updated, e.g. "2024-05-01 08:30:00" gives "2024-05-01". */
    public String getUpdatedFormated() {
        // A null value, or one shorter than 10 characters such as "2024-05", is returned
        // unchanged, so substring never goes out of range.
        if (updated == null || updated.length() < 10) {
            return updated;
        }
        return updated.substring(0, 10);
    }
}
