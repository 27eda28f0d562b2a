/*
 * Loads a "new page" through BaseListPresenter. createCall asks for the page by id with offset and
 * limit, and toItems unwraps the PageMove response into its module list. Each response with a
 * title also sets the title view. Without a page id, canLoadData blocks every load.
 */
package com.zalrabex.read.presenter;

import android.widget.TextView;

import com.zalrabex.read.model.api.APIService;
import com.zalrabex.read.model.bean.BookStore;
import com.zalrabex.read.model.bean.PageMove;
import com.zalrabex.read.view.base.BaseListFragment;

import java.util.List;

import retrofit2.Call;

/**
 * A "new page" (new_pages/{pageId}): its title goes to titleView, its modules to the list.
 */
public class PageStorePresenter extends BaseListPresenter<BookStore, PageMove> {

    private final String pageId;
    private final TextView titleView;

    public PageStorePresenter(BaseListFragment<BookStore, ?, ?> view, String pageId, TextView titleView) {
        super(view);
        this.pageId = pageId;
        this.titleView = titleView;
    }

    @Override
    public boolean canLoadData() {
        return pageId != null && super.canLoadData();
    }

    @Override
    protected Call<PageMove> createCall(APIService api, int offset, int limit) {
        return api.getBookStorePageCall(pageId, offset, limit);
    }

    @Override
    protected List<BookStore> toItems(PageMove data) {
        // A null body gives null items and leaves the title as it was.
        if (data == null) {
            return null;
        }
        // The title view is optional; a missing view or a missing title keeps the text already
        // shown.
        if (titleView != null && data.getTitle() != null) {
            titleView.setText(data.getTitle());
        }
        return data.getList();
    }
}
