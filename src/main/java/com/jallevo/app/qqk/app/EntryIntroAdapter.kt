/*
 * Feeds a RecyclerView three fixed intro drawables, one per item, in array order. The item count
 * follows the array size.
 */
package com.jallevo.app.qqk.app

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.jallevo.app.qqk.R

/** 入口页的介绍图，横向一页一张 */
class EntryIntroAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pages = intArrayOf(R.drawable.entry_intro_1, R.drawable.entry_intro_2, R.drawable.entry_intro_3)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_entry_intro, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder.itemView as ImageView).setImageResource(pages[position])

    override fun getItemCount() = pages.size
}
