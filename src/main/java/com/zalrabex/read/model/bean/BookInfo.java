/*
 * One type serves as the server's book object and as a DBFlow row: the @Column fields are stored,
 * and the other fields live only in memory. Rows are keyed by the pair bid and uid, so one book
 * saved for two users makes two rows. hasRecord looks a row up by that pair without blocking the
 * caller.
 */
package com.zalrabex.read.model.bean;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.zalrabex.read.model.AppDatabase;

import java.util.List;

/**
 * A book as the server sends it and as the shelf stores it: one row per book id and user id.
 * categories, tags and latestChapter come from the server only and are not stored; the shelf
 * keeps the latest chapter as lastChapterJson.
 */
@Table(database = AppDatabase.class)
public class BookInfo extends BaseModel {

    /**
     * First half of the composite key: saving a pair that already exists replaces that row instead
     * of adding one.
     */
    @PrimaryKey
    private String bid;
    /**
     * BookShelfDataRepo sets this to the uid it is given before each save or delete.
     */
    @PrimaryKey
    private String uid;
    @Column
    private String title;
    @Column
    private String authorName;
    @Column
    private String poster;
    @Column
    private String description;
    /** 1 serial, 2 finished */
    @Column
    private int status;
    @Column
    private String recDesc;
    @Column
    private String updated;
    /**
     * Holds the latest chapter as text, because a BookChapter object has no column of its own. It
     * is set independently of latestChapter, and neither is derived from the other here.
     */
    @Column
    private String lastChapterJson;

    private List<String> categories;
    private List<String> tags;
    /**
     * Not a column, so it is null on a row read back from the shelf.
     */
    private BookChapter latestChapter;

    /**
     * Looks up the shelf row of this book and user; the callback gets null when there is none.
     */
    public static void hasRecord(String bid, String uid, QueryTransaction.QueryResultSingleCallback<BookInfo> callback) {
        // async() queues the query on DBFlow's transaction queue and returns at once. The callback
        // later gets the single row, or null.
        SQLite.select().from(BookInfo.class)
                .where(BookInfo_Table.bid.eq(bid), BookInfo_Table.uid.eq(uid))
                .async()
                .querySingleResultCallback(callback)
                .execute();
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /** The author for display: "佚名" when there is none. */
    public String getAuthorNameStr() {
        // A name made only of spaces counts as none, while " A " is returned with its spaces kept.
        return authorName == null || authorName.trim().isEmpty() ? "佚名" : authorName;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBookStatusStr() {
        // Only 2 gives the finished text. A status of 1, 0 or any other value shows as serial, so
        // a book whose status was never set displays as serial.
        return status == 2 ? "完结" : "连载";
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getRecDesc() {
        return recDesc;
    }

    public void setRecDesc(String recDesc) {
        this.recDesc = recDesc;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getLastChapterJson() {
        return lastChapterJson;
    }

    public void setLastChapterJson(String lastChapterJson) {
        this.lastChapterJson = lastChapterJson;
    }

    public BookChapter getLatestChapter() {
        return latestChapter;
    }

    public void setLatestChapter(BookChapter latestChapter) {
        this.latestChapter = latestChapter;
    }
}
