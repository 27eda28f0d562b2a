/*
 * Inflates item_book_catalog for each row and fills its two text views from the chapter. A null
 * chapter shows empty text rather than leftover text from a reused row.
 */
package com.zalrabex.read.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalrabex.read.R
import com.zalrabex.read.model.bean.BookChapter
import com.zalrabex.recyclyerview.BaseRecyclerAdapter
import com.zalrabex.recyclyerview.ItemViewHolder

/**
 * The rows of a book's chapter list: title and update time.
 */
class BookCatalogAdapter : BaseRecyclerAdapter<BookChapter, ItemViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_book_catalog, parent, false))
    }

    override fun onBindItem(holder: ItemViewHolder, item: BookChapter?, position: Int) {
        // Empty strings overwrite whatever a recycled holder showed for an earlier chapter.
        holder.setText(R.id.tv_chapter_title, item?.title ?: "")
        holder.setText(R.id.tv_chapter_updated, item?.updatedFormated ?: "")
    }
}
