package com.zalrabex.read.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.zalrabex.read.R
import com.zalrabex.read.model.bean.BookInfo
import com.zalrabex.read.model.glide.GlideApp
import com.zalrabex.recyclyerview.BaseRecyclerAdapter
import com.zalrabex.recyclyerview.ItemViewHolder

/**
 * The rows of the search results: cover, title, author and description.
 */
class SearchResultAdapter : BaseRecyclerAdapter<BookInfo, ItemViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_book, parent, false))
    }

    override fun onBindItem(holder: ItemViewHolder, item: BookInfo?, position: Int) {
        holder.setText(R.id.tv_search_title, item?.title ?: "")
        holder.setText(R.id.tv_search_author, item?.authorNameStr ?: "")
        holder.setText(R.id.tv_search_desc, item?.description ?: "")
        val cover = holder.getView<ImageView>(R.id.iv_search_cover)
        GlideApp.with(cover)
            .load(item?.poster)
            .placeholder(R.drawable.default_bg_vertical)
            .error(R.drawable.default_bg_vertical)
            .into(cover)
    }
}
