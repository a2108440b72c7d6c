/*
 * Reports each tap on a row to the listener as the row's current layout position, not as an item.
 */
package com.jallevo.app.qqk.user

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener

class GoalViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            listener.onItemClick(layoutPosition)
        }
    }
}
