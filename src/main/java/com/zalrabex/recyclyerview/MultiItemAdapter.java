/*
 * Chooses a row layout from each item's own type. getItemType reads the type from the item, and
 * onCreateItemViewHolder looks that type up in the table that addItemType filled. onBindItem then
 * hands each item to the subclass's bindItem. Register every type before the list first creates
 * rows.
 */
package com.zalrabex.recyclyerview;

import android.support.annotation.LayoutRes;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter whose row layout follows each item's type (addItemType maps a type to a layout).
 * An item of a type with no layout gets an empty row; bindItem sees every item.
 */
public abstract class MultiItemAdapter<T extends MultiItemEntity, VH extends ItemViewHolder> extends BaseRecyclerAdapter<T, VH> {
    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int viewType, @LayoutRes int layoutResId) {
        layouts.put(viewType, layoutResId);
    }

    protected abstract void bindItem(VH helper, T item);

    @Override
    protected int getItemType(int position) {
        T item = getItem(position);
        // A null item counts as type 0, so it gets type 0's layout, or an empty row if none was
        // added.
        return item == null ? 0 : item.getItemType();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // SparseIntArray.get answers 0 for a type that was never added, and 0 is taken to mean no
        // layout.
        int layout = layouts.get(viewType);
        View view = layout == 0 ? new View(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return (VH) new ItemViewHolder(view);
    }

    @Override
    protected void onBindItem(VH holder, T item, int position) {
        bindItem(holder, item);
    }
}
