/*
 * Binds one row of a tree list whose node values are either knowledge groups or knowledge detail
 * entries. One layout serves both kinds, and the value's type decides what gets filled in. Group
 * rows show only a title and an expand icon, while detail rows also show question counts and
 * accuracy. bindView sets the full row state, and onNodeToggled repeats the group-row part of it
 * so that a toggle updates the icon and line at once.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.KnowledgeDetailNode
import com.jallevo.app.qqk.crypto.KnowledgeNode
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

class KnowledgeNodeTreeView(itemView: View, mContext: FragmentActivity) : BaseNodeViewBinder(itemView) {
    override fun getLayoutId(): Int {
        return R.layout.item_knowledge_layout
    }

    override fun bindView(treeNode: TreeNode) {
        val any = treeNode.value
        if (any is KnowledgeNode) {
            val tv_Title = itemView.findViewById<TextView>(R.id.tv_title)
            // Name and count are joined with no separator, so a name "Sets" with count 4 reads
            // "Sets4".
            tv_Title.text = any.name + any.count
            val ll_Info = itemView.findViewById<LinearLayout>(R.id.ll_info)
            // INVISIBLE rather than GONE keeps the info area's space in the row's layout.
            ll_Info.visibility = View.INVISIBLE
            val iv_Icon = itemView.findViewById<ImageView>(R.id.iv_icon)
            // The icon and the k_view_line follow the expanded flag, matching what onNodeToggled
            // sets for the same state.
            iv_Icon.setImageResource(if (treeNode.isExpanded) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)
            itemView.findViewById<View>(R.id.k_view_line).visibility = if (treeNode.isExpanded) View.VISIBLE else View.INVISIBLE
        } else if (any is KnowledgeDetailNode) {
            val tv_Title = itemView.findViewById<TextView>(R.id.tv_title)
            tv_Title.text = any.title
            val ll_Info = itemView.findViewById<LinearLayout>(R.id.ll_info)
            ll_Info.visibility = View.VISIBLE
            val iv_Icon = itemView.findViewById<ImageView>(R.id.iv_icon)
            // Detail rows get one fixed icon whatever their expanded state.
            iv_Icon.setImageResource(R.mipmap.treeview_three_node)
            val tv_AllScore = itemView.findViewById<TextView>(R.id.tv_all_score)
            tv_AllScore.text = "共" + any.totalCount + "题"
            val tv_Score = itemView.findViewById<TextView>(R.id.tv_score)
            tv_Score.text = "做对" + any.correctCount + "题"
            val tv_Percent = itemView.findViewById<TextView>(R.id.tv_percent)
            tv_Percent.text = "正确率" + any.percent + "%"
            itemView.findViewById<View>(R.id.t_view_line).visibility = View.VISIBLE
            // For detail rows the k_view_line works the other way round from group rows: it is
            // hidden when expanded and shown when collapsed.
            if (treeNode.isExpanded) {
                itemView.findViewById<View>(R.id.k_view_line).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<View>(R.id.k_view_line).visibility = View.VISIBLE
            }
        }
    }

    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        // Only group rows react here; detail rows keep what bindView gave them.
        if (treeNode.value is KnowledgeNode) {
            if (expand) {
                itemView.findViewById<View>(R.id.k_view_line).visibility = View.VISIBLE
                val iv_Icon = itemView.findViewById<ImageView>(R.id.iv_icon)
                iv_Icon.setImageResource(R.mipmap.treeview_one_node_unexpand)
            } else {
                val iv_Icon = itemView.findViewById<ImageView>(R.id.iv_icon)
                iv_Icon.setImageResource(R.mipmap.treeview_one_node_expand)
                itemView.findViewById<View>(R.id.k_view_line).visibility = View.INVISIBLE
            }
        }
    }
}
