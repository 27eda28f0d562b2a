/*
 * Loads one bookstore page's modules through BaseListPresenter. The base class calls createCall
 * with an offset and limit, then turns each response into rows with toItems; here the response
 * already is the row list. A single ad row is kept in the shared mData list. addAdItem swaps it in
 * at once, and afterLoaded puts it back after every load, so it sits at index 2, or at the end of
 * a shorter list.
 */
package com.zalrabex.read.presenter;

import com.zalrabex.read.model.api.APIService;
import com.zalrabex.read.model.bean.BookStore;
import com.zalrabex.read.view.base.BaseListFragment;

import java.util.List;

import retrofit2.Call;

/**
 * The modules of one bookstore page (pages/app_bookstore/{pageId}). An ad row given to
 * addAdItem stays in the list at AD_POSITION, also across refreshes, until another replaces it.
 */
public class BookstorePresenter extends BaseListPresenter<BookStore, List<BookStore>> {

    /**
     * Index of the ad row. With a one-item list, min(2, 1) places the ad at index 1, after that
     * item.
     */
    private static final int AD_POSITION = 2;
    private final String pageId;
    private BookStore adItem;

    public BookstorePresenter(BaseListFragment<BookStore, ?, ?> view, String pageId) {
        super(view);
        this.pageId = pageId;
    }

    @Override
    public boolean canLoadData() {
        return pageId != null && super.canLoadData();
    }

    @Override
    protected Call<List<BookStore>> createCall(APIService api, int offset, int limit) {
        return api.getBookStoreDataCall(pageId, offset, limit);
    }

    @Override
    protected List<BookStore> toItems(List<BookStore> data) {
        return data;
    }

    /**
     * Puts the ad row into the list, replacing an earlier one; with no list yet it waits for
     * the first page.
     */
    public void addAdItem(BookStore item) {
        // remove reports whether the old ad was in the list, so the view is redrawn even when the
        // new item is null and the removal was the only change.
        boolean shown = mData.remove(adItem);
        adItem = item;
        if (insertAd() || shown) {
            showData();
        }
    }

    @Override
    protected void afterLoaded() {
        // The old copy is taken out before insertion, so the list holds at most one ad and it
        // lands at index 2 again.
        mData.remove(adItem);
        insertAd();
    }

    private boolean insertAd() {
        // An empty list gets no ad. addAdItem before the first page only stores the row, and
        // afterLoaded inserts it once data arrives.
        if (adItem == null || mData.isEmpty()) {
            return false;
        }
        mData.add(Math.min(AD_POSITION, mData.size()), adItem);
        return true;
    }
}
