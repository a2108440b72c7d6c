/*
 * Reads adapterPosition at tap time, so the number follows later moves. It can be NO_POSITION (-1)
 * while the row is unbound.
 */
package com.jallevo.app.qqk.payment

import android.support.v7.widget.RecyclerView
import android.view.View

/** 任务列表的一行，点击交出行号 */
class DiamondTaskViewHolder(view: View, onClick: (position: Int) -> Unit) : RecyclerView.ViewHolder(view) {
    init {
        view.setOnClickListener { onClick(adapterPosition) }
    }
}
