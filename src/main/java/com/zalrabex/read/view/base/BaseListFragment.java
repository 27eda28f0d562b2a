/*
 * Drives a paged list screen from a BaseListPresenter. onViewCreated finds the views, builds the
 * presenter and adapter, and wires swipe refresh, load-more and the error view's retry. Each time
 * the screen becomes visible, initData starts the first load unless the presenter already has
 * data. Loads go out through loadData with getLimit() and a flag that is true to start over and
 * false for the next page. Every answer comes back through refreshData or handleError, which stop
 * the loading view and choose between the list, the load-more state and the error view; isEnd
 * follows canLoadData after each answer.
 */
package com.zalrabex.read.view.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrabex.read.R;
import com.zalrabex.read.model.api.APIError;
import com.zalrabex.read.presenter.BaseListPresenter;
import com.zalrabex.recyclyerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * A list screen: a RecyclerView in an optional SwipeRefreshLayout, a loading view and an error
 * view with retry. The presenter loads pages of getLimit() items and hands the whole list so far
 * to refreshData; reaching the end of the list asks it for the next page.
 */
public abstract class BaseListFragment<T, P extends BaseListPresenter<T, ?>, A extends BaseRecyclerAdapter<T, ?>>
        extends BaseFragment {

    /**
     * Null until onViewCreated, so visibility changes that arrive before the views exist are
     * skipped in onVisibilityChangedToUser.
     */
    protected P mPresenter;
    protected A mListAdapter;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected View mErrorView;
    /**
     * Used instead of the swipe spinner when useNormalLoading() is true or the layout has no
     * SwipeRefreshLayout.
     */
    protected View mNormalLoading;
    /** Whether a load started by initData shows the loading view. */
    protected boolean isShowLoading = true;
    /** True once the presenter has no further page. */
    protected boolean isEnd;

    protected abstract A createAdapter();

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    protected int getLayoutId() {
        return R.layout.fragment_list_toolbar;
    }

    /**
     * The page size passed to every loadData call; with 10, each request asks for ten more items.
     */
    protected int getLimit() {
        return 10;
    }

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    protected boolean isLoadMoreEnable() {
        return true;
    }

    protected boolean useNormalLoading() {
        return false;
    }

    protected boolean isSwipeLayoutEnable() {
        return true;
    }

    @Override
    protected View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The swipe, error and loading views may be absent from a subclass layout, so each later
        // use checks them for null; the RecyclerView is required.
        mRecyclerView = view.findViewById(R.id.list_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.list_swipe_refresh);
        mErrorView = view.findViewById(R.id.list_error_view);
        mNormalLoading = view.findViewById(R.id.list_loading_view);
        mPresenter = createPresenter();
        mListAdapter = createAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration decoration = getItemDecoration();
        if (decoration != null) {
            mRecyclerView.addItemDecoration(decoration);
        }
        mRecyclerView.setAdapter(mListAdapter);
        mListAdapter.setEnableLoadMore(isLoadMoreEnable());
        // Reaching the end of the list calls onLoadMoreRequested, which either asks for the next
        // page or marks the end.
        mListAdapter.setOnLoadMoreListener(this::onLoadMoreRequested);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this::onRefresh);
            mSwipeRefreshLayout.setEnabled(isSwipeLayoutEnable());
        }
        if (mErrorView != null) {
            // Retry hides the error, shows the loading view and reloads from the first page,
            // because onRefresh itself shows no indicator.
            mErrorView.setOnClickListener(v -> {
                mErrorView.setVisibility(View.GONE);
                startLoadingView();
                onRefresh();
            });
        }
    }

    @Override
    protected void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit, boolean isFirst) {
        super.onVisibilityChangedToUser(isVisibleToUser, isInit, isFirst);
        if (isVisibleToUser && mPresenter != null) {
            initData();
        }
    }

    /**
     * Called each time the list becomes visible; loads the first page unless it is loaded.
     */
    protected void initData() {
        // Nothing happens if the presenter already has data or reports it cannot load, so becoming
        // visible again does not reload.
        if (mPresenter.isDataLoaded() || !mPresenter.canLoadData()) {
            return;
        }
        if (isShowLoading) {
            startLoadingView();
        }
        isEnd = false;
        mPresenter.loadData(getLimit(), true);
    }

    /**
     * Reloads from the first page.
     */
    protected void onRefresh() {
        isEnd = false;
        mPresenter.loadData(getLimit(), true);
    }

    protected void onLoadMoreRequested() {
        if (mPresenter.canLoadData()) {
            mPresenter.loadData(getLimit(), false);
        } else {
            isEnd = true;
            mListAdapter.loadMoreEnd();
        }
    }

    /**
     * @param items        every item loaded so far, or null on an error
     * @param isDataLoaded whether the presenter has loaded data
     * @param err          the error of the last request, or null
     */
    public void refreshData(List<T> items, boolean isDataLoaded, APIError err) {
        stopLoadingView();
        // An error while the list is empty shows the error view. When items are already shown, it
        // only ends the load-more spinner, so a failed next page leaves the loaded pages in place.
        if (err != null) {
            if (mListAdapter.getData().isEmpty()) {
                handleError(err);
            } else {
                mListAdapter.loadMoreComplete();
            }
            return;
        }
        // A successful answer with no items shows the empty message, because handleError(null)
        // falls back to list_empty.
        if (items == null || items.isEmpty()) {
            handleError(null);
            return;
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        // items is the whole list so far, so it replaces the adapter's data rather than being
        // appended to it.
        mListAdapter.setNewItems(items);
        // canLoadData decides whether the footer waits for more (loadMoreComplete) or shows the
        // end (loadMoreEnd).
        isEnd = !mPresenter.canLoadData();
        if (isEnd) {
            mListAdapter.loadMoreEnd();
        } else {
            mListAdapter.loadMoreComplete();
        }
    }

    /**
     * Shows the error view; a tap on it retries. A null error means the list is empty.
     */
    public void handleError(APIError err) {
        stopLoadingView();
        if (mErrorView == null) {
            return;
        }
        TextView text = mErrorView.findViewById(R.id.list_error_text);
        if (text != null) {
            String msg = err != null ? err.getMessage() : null;
            // A null error, or one with a null or empty message, shows the list_empty text.
            text.setText(msg == null || msg.isEmpty() ? getString(R.string.list_empty) : msg);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void startLoadingView() {
        // Without a SwipeRefreshLayout the normal loading view is used even when
        // useNormalLoading() is false.
        if (useNormalLoading() || mSwipeRefreshLayout == null) {
            if (mNormalLoading != null) {
                mNormalLoading.setVisibility(View.VISIBLE);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    public void stopLoadingView() {
        // Both indicators are cleared, whichever one startLoadingView used.
        if (mNormalLoading != null) {
            mNormalLoading.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
