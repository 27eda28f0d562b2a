/*
 * Subclasses give the request for one page and the way to take items from its answer. This class
 * keeps the items gathered so far, the next offset and whether more may follow. Only the request
 * in mCall counts, and each callback first checks that it still belongs to that request. Because
 * of that check, a replaced or cancelled call never changes the list.
 */
package com.zalrabex.read.presenter;

import com.zalrabex.read.model.api.APIError;
import com.zalrabex.read.model.api.APIManager;
import com.zalrabex.read.model.api.APIService;
import com.zalrabex.read.model.api.ResponseResultCallback;
import com.zalrabex.read.view.base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Loads a list page by page (offset and limit) and hands the whole list so far to the view's
 * refreshData. A refresh starts again from offset 0 and cancels a request still running.
 *
 * @param <T> the list item
 * @param <R> what one page's request answers
 */
public abstract class BaseListPresenter<T, R> {

    protected final BaseListFragment<T, ?, ?> mView;
    protected final List<T> mData = new ArrayList<>();
    /** How many items the server has given so far; the offset of the next page. */
    protected int mOffset;
    protected boolean isDataLoaded;
    /**
     * Starts true so the first page can load before any answer has been seen.
     */
    protected boolean hasMore = true;
    private Call<R> mCall;

    protected BaseListPresenter(BaseListFragment<T, ?, ?> view) {
        mView = view;
    }

    /** The request of one page. */
    protected abstract Call<R> createCall(APIService api, int offset, int limit);

    /** The items of one page's answer. */
    protected abstract List<T> toItems(R data);

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    /**
     * True while another page may exist, or while nothing has been loaded.
     */
    public boolean canLoadData() {
        return hasMore || mData.isEmpty();
    }

    public void loadData(final int limit, final boolean refresh) {
        // A refresh takes the place of a running request. For example, a refresh that starts while
        // the page at offset 20 is loading cancels that call and asks for offset 0.
        if (mCall != null) {
            if (!refresh) {
                // a page is already on its way
                return;
            }
            mCall.cancel();
        }
        // The callbacks compare this local, not their argument, with mCall to tell whether they
        // are still current.
        final Call<R> call = createCall(APIManager.get().getApi(), refresh ? 0 : mOffset, limit);
        mCall = call;
        call.enqueue(new ResponseResultCallback<R>() {
            @Override
            protected void onSuccess(Call<R> c, R data) {
                onLoaded(call, toItems(data), limit, refresh);
            }

            @Override
            protected void onResponse204(Call<R> c) {
                onLoaded(call, null, limit, refresh);
            }

            @Override
            protected void onFail(Call<R> c, APIError error) {
                super.onFail(c, error);
                // A cancelled call still reports here. Returning early keeps it from clearing the
                // newer mCall or showing an error.
                if (call != mCall || call.isCanceled()) {
                    return;
                }
                mCall = null;
                if (mView.isAttach()) {
                    // The list is left as it is on failure: the view gets null items with the
                    // error, and isDataLoaded says whether any page arrived earlier.
                    mView.refreshData(null, isDataLoaded, error);
                }
            }
        });
    }

    private void onLoaded(Call<R> call, List<T> items, int limit, boolean refresh) {
        if (call != mCall) {
            return;
        }
        mCall = null;
        // Old items are dropped only once the refreshed answer arrives, so the view keeps them
        // while the request runs.
        if (refresh) {
            mData.clear();
            mOffset = 0;
        }
        if (items != null) {
            mData.addAll(items);
            mOffset += items.size();
        }
        // A short page ends paging. With limit 20, a full page of 20 keeps hasMore true at offset
        // 20, while a page of 7 makes it false; a null body also ends it.
        hasMore = items != null && items.size() >= limit;
        isDataLoaded = true;
        afterLoaded();
        showData();
    }

    /** Runs after a page is added to mData and before the view is told. */
    protected void afterLoaded() {
    }

    protected void showData() {
        if (mView.isAttach() && mView.getView() != null) {
            // The view gets a copy, so pages added to mData later do not change the list it
            // already holds.
            mView.refreshData(new ArrayList<>(mData), isDataLoaded, null);
        }
    }
}
