/*
 * Subclasses supply the item view holders and their binding; the adapter adds blank header rows
 * above them and maps row positions to data indexes. Data comes in through the constructor,
 * setNewItems or addData. Binding an item row sets its click listener and, on the last row, may
 * post one onLoadMore. The loading and loadEnded flags are the shared state: binding the last row
 * sets loading, loadMoreComplete and loadMoreEnd clear it, and setNewItems resets both.
 */
package com.zalrabex.recyclyerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a data list. The first headerCount rows are empty header rows, so item i
 * of the data is row headerCount + i; click positions are data indexes. With load-more enabled,
 * binding the last row asks the OnLoadMoreListener for the next page, once until
 * loadMoreComplete(), and never again after loadMoreEnd() until new items are set.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The view type of the header rows. */
    protected static final int TYPE_HEADER = Integer.MIN_VALUE;

    /**
     * Set from the parent whenever a holder is created, so it is null until the first
     * onCreateViewHolder.
     */
    protected Context context;
    /**
     * Never null: the constructor and setNewItems substitute an empty list.
     */
    private List<T> data;
    private int headerCount;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled;
    /**
     * True from a request until loadMoreComplete, loadMoreEnd or setNewItems; it blocks a second
     * request while the last row is bound again.
     */
    private boolean loading;
    private boolean loadEnded;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter<?, ?> adapter, View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public BaseRecyclerAdapter() {
        this(null);
    }

    public BaseRecyclerAdapter(List<T> data) {
        // A given list is kept as is, not copied, so later changes to it reach the adapter without
        // notifying it.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItem(VH holder, T item, int position);

    public List<T> getData() {
        return data;
    }

    /** Replaces the data and starts load-more afresh. */
    public void setNewItems(List<T> items) {
        // Copied here, unlike in the constructor, so the caller's list stays separate.
        data = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        loading = false;
        loadEnded = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The insert position counts header rows: 2 headers and 10 items insert at row 12.
        int start = headerCount + data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** The item at the data index, or null outside the data. */
    public T getItem(int position) {
        // Out-of-range indexes give null instead of throwing, so a stale index is harmless.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setHeaderCount(int headerCount) {
        // A full refresh, since every item row shifts.
        this.headerCount = headerCount;
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return headerCount;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enable) {
        // Takes effect the next time the last row is bound; nothing is posted from here.
        loadMoreEnabled = enable;
    }

    /** The requested page has arrived: the next end of the list may ask again. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        loading = false;
        loadEnded = true;
    }

    @Override
    public int getItemCount() {
        return headerCount + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Item types come from getItemType with the data index: with 1 header, row 3 asks for
        // index 2. A subclass type equal to Integer.MIN_VALUE would be taken for a header.
        return position < headerCount ? TYPE_HEADER : getItemType(position - headerCount);
    }

    /** The view type of the item at the data index. */
    protected int getItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent so subclasses can use it in onCreateItemViewHolder and binding.
        context = parent.getContext();
        if (viewType == TYPE_HEADER) {
            // An empty anonymous holder over a Space, so header rows draw nothing.
            return new RecyclerView.ViewHolder(new Space(context)) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount) {
            // Header rows are not bound and get no click listener.
            return;
        }
        if (onItemClickListener != null) {
            // Set on every bind, replacing the previous listener on a recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, since the bound position may be stale after inserts;
                    // NO_POSITION (-1) is below headerCount and ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (onItemClickListener != null && adapterPosition >= headerCount) {
                        onItemClickListener.onItemClick(BaseRecyclerAdapter.this, v, adapterPosition - headerCount);
                    }
                }
            });
        }
        // position here is the row index, headers included, not the data index.
        onBindItem((VH) holder, data.get(position - headerCount), position);
        // Only the last row asks, and only with no request open and the end not yet reached.
        if (position == getItemCount() - 1 && loadMoreEnabled && !loading && !loadEnded && onLoadMoreListener != null) {
            // Set before posting, so binding the last row again before the post runs asks no
            // second time.
            loading = true;
            // Asked after the layout pass, so the listener may change the data.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again since the listener may be gone by then; loading then stays
                    // true until loadMoreComplete, loadMoreEnd or setNewItems.
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }
}
