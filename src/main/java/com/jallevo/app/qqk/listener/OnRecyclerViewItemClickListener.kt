/*
 * Click callback that reports only the adapter position, not the view or item.
 */
package com.jallevo.app.qqk.listener

/**
 * RecyclerView的条目的点击事件监听
 *
 */
interface OnRecyclerViewItemClickListener {
    fun onItemClick(position: Int)
}
