/*
 * Inflates the layout id given at construction, so one adapter class serves different row layouts.
 * It binds each BookInfo's text fields into the row, and Glide loads the poster URL into the row's
 * cover ImageView.
 */
package com.zalrabex.read.view.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrabex.read.R;
import com.zalrabex.read.model.bean.BookInfo;
import com.zalrabex.recyclyerview.BaseRecyclerAdapter;
import com.zalrabex.recyclyerview.ItemViewHolder;

import java.util.ArrayList;

/**
 * Rows of books: cover, title, author and description.
 */
public class BookListAdapter extends BaseRecyclerAdapter<BookInfo, ItemViewHolder> {

    private final int layoutId;

    public BookListAdapter(int layoutId) {
        // Starts with an empty ArrayList, so the adapter has a list before any data arrives.
        super(new ArrayList<>());
        this.layoutId = layoutId;
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    protected void onBindItem(ItemViewHolder holder, BookInfo book, int position) {
        holder.setText(R.id.book_list_title, book.getTitle());
        holder.setText(R.id.book_list_author, book.getAuthorNameStr());
        holder.setText(R.id.book_list_desc, book.getDescription());
        ImageView cover = holder.getView(R.id.book_list_cover);
        // Glide tied to the ImageView replaces any earlier load into a recycled row and follows
        // the view's lifecycle.
        Glide.with(cover).load(book.getPoster()).into(cover);
    }
}
