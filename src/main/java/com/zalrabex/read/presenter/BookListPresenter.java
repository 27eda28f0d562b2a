/*
 * Pages through category books with the filter map held here. Until setParams gives a non-null
 * map, canLoadData reports false. The map is copied, so later changes to the caller's map leave
 * the filter as it was, and toItems returns the answer unchanged because it already is the item
 * list.
 */
package com.zalrabex.read.presenter;

import com.zalrabex.read.model.api.APIService;
import com.zalrabex.read.model.bean.BookInfo;
import com.zalrabex.read.view.base.BaseListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The books of category/books for the filter that setParams gives (cid, status, free).
 */
public class BookListPresenter extends BaseListPresenter<BookInfo, List<BookInfo>> {

    private Map<String, String> params;

    public BookListPresenter(BaseListFragment<BookInfo, ?, ?> view) {
        super(view);
    }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? null : new HashMap<>(params);
    }

    @Override
    public boolean canLoadData() {
        return params != null && super.canLoadData();
    }

    @Override
    protected Call<List<BookInfo>> createCall(APIService api, int offset, int limit) {
        return api.getCallCategoryBooks(params, offset, limit);
    }

    @Override
    protected List<BookInfo> toItems(List<BookInfo> data) {
        return data;
    }
}
