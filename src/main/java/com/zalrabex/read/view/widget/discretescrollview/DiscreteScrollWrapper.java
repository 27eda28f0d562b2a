/*
 * Reports Integer.MAX_VALUE items when the wrapped adapter has more than one. Every position is
 * folded back with a modulo before view types and binding go to the wrapped adapter. View holders
 * come from the wrapped adapter unchanged.
 */
package com.zalrabex.read.view.widget.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Makes an adapter endless: positions run far in both directions and map back onto the wrapped
 * adapter's items with getRealPosition.
 */
public class DiscreteScrollWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerView.Adapter<VH> wrapped;

    private DiscreteScrollWrapper(RecyclerView.Adapter<VH> wrapped) {
        this.wrapped = wrapped;
        // Only a full change of the wrapped data is passed on, and it arrives as a full change of
        // the wrapper.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public static <VH extends RecyclerView.ViewHolder> DiscreteScrollWrapper<VH> wrap(RecyclerView.Adapter<VH> adapter) {
        return new DiscreteScrollWrapper<>(adapter);
    }

    private boolean isEndless() {
        return wrapped.getItemCount() > 1;
    }

    public int getRealPosition(int position) {
        int count = wrapped.getItemCount();
        // An empty adapter maps every position to 0 instead of dividing by zero.
        return count == 0 ? 0 : position % count;
    }

    /** A position in the middle that shows the first item. */
    public int getStartPosition() {
        if (!isEndless()) {
            return 0;
        }
        int middle = getItemCount() / 2;
        // Rounds the middle down to a multiple of the item count so that the real position is 0.
        // With 4 items, 1073741823 - 3 = 1073741820.
        return middle - middle % wrapped.getItemCount();
    }

    @Override
    public int getItemCount() {
        return isEndless() ? Integer.MAX_VALUE : wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }
}
