/*
 * Adapts a list of BookInfo into shelf cells and keeps a select mode on top of it. The selection
 * is held as adapter positions in a sorted set, so it belongs to the current list: setBooks clears
 * it, and getSelectedPositions returns it in ascending order. The click listeners are set once per
 * holder and read the holder's position at tap time. They route either to the callback or to
 * toggle, which updates the set, redraws that cell and reports the new count.
 */
package com.zalrabex.read.view.bookstore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrabex.read.R;
import com.zalrabex.read.model.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The shelf grid. A tap opens a book; a long press enters select mode, where taps toggle books
 * and the callback is told the selected count.
 */
public class BookShelfAdapter extends RecyclerView.Adapter<BookShelfAdapter.Holder> {

    public interface Callback {
        void onNormalItemClick(BookInfo book);

        void onSelectedCountChange(int count);

        void onEnterSelectMode();

        void onExitSelectMode();
    }

    private final List<BookInfo> data = new ArrayList<>();
    /**
     * Positions, not books; a TreeSet keeps them ascending, e.g. {0, 2, 5}.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean selectMode;
    private Callback callback;

    public BookShelfAdapter(List<BookInfo> books) {
        if (books != null) {
            data.addAll(books);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBooks(List<BookInfo> books) {
        data.clear();
        if (books != null) {
            data.addAll(books);
        }
        // Old positions would point at different books, so the selection is dropped and, in select
        // mode, a count of 0 is reported; select mode itself stays on.
        selected.clear();
        if (selectMode && callback != null) {
            callback.onSelectedCountChange(0);
        }
        notifyDataSetChanged();
    }

    public List<BookInfo> getData() {
        return data;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedPositions() {
        // A copy, so the caller cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    public void selectAll() {
        for (int i = 0; i < data.size(); i++) {
            // Adding to a set leaves positions that are already selected unchanged.
            selected.add(i);
        }
        notifyDataSetChanged();
        if (callback != null) {
            callback.onSelectedCountChange(selected.size());
        }
    }

    public void exitSelectMode() {
        selectMode = false;
        selected.clear();
        notifyDataSetChanged();
        if (callback != null) {
            callback.onExitSelectMode();
        }
    }

    private void toggle(int position) {
        // remove returns false when the position was not selected, so one call either deselects or
        // selects.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyItemChanged(position);
        if (callback != null) {
            callback.onSelectedCountChange(selected.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookshelf, parent, false);
        final Holder holder = new Holder(view);
        view.setOnClickListener(v -> {
            // Read at tap time because the position bound earlier may have moved; a holder with no
            // current adapter position gives NO_POSITION, and the tap is ignored.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (selectMode) {
                toggle(position);
            } else if (callback != null) {
                callback.onNormalItemClick(data.get(position));
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // In select mode a long press is not consumed and returns false; otherwise it enters
            // select mode.
            if (selectMode || position == RecyclerView.NO_POSITION) {
                return false;
            }
            selectMode = true;
            // Every cell is redrawn so its check mark appears, then the pressed book becomes the
            // first selection and the callback hears a count of 1.
            notifyDataSetChanged();
            if (callback != null) {
                callback.onEnterSelectMode();
            }
            toggle(position);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BookInfo book = data.get(position);
        holder.title.setText(book.getTitle());
        Glide.with(holder.cover).load(book.getPoster()).into(holder.cover);
        holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // The check is shown only in select mode, and its selected state comes from the position
        // set.
        holder.check.setSelected(selected.contains(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.shelf_book_cover);
            title = itemView.findViewById(R.id.shelf_book_title);
            check = itemView.findViewById(R.id.shelf_book_check);
        }
    }
}
