/*
 * Binds each BookStore.DataBean's poster into a cover image loaded with Glide. Taps go to an
 * optional listener along with the item, the tapped view and the position.
 */
package com.zalrabex.read.view.bookstore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrabex.read.R;
import com.zalrabex.read.model.bean.BookStore;

import java.util.List;

/**
 * The covers of the popularity module's carousel. The position given to the click listener is
 * the holder's adapter position in the carousel (wrapped positions included).
 */
public class PopularityScrollAdapter extends RecyclerView.Adapter<PopularityScrollAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(BookStore.DataBean item, View view, int position);
    }

    /**
     * Held by reference; a null list counts as empty, so nothing is ever bound from it.
     */
    private final List<BookStore.DataBean> data;
    private OnItemClickListener listener;

    public PopularityScrollAdapter(List<BookStore.DataBean> data) {
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popularity_book, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BookStore.DataBean item = data.get(position);
        Glide.with(holder.cover).load(item.getPoster()).into(holder.cover);
        // The listener is set again on every bind so that it captures this position's item, while
        // the position it reports is read at tap time.
        holder.itemView.setOnClickListener(v -> {
            // Taps are dropped when there is no listener or the holder has no current adapter
            // position.
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemClick(item, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.popularity_cover);
        }
    }
}
