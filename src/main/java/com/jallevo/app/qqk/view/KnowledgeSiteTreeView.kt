/*
 * Fills one tree row from a node holding a KnowledgeSite, showing its title, total score, score
 * and score rate, and sets two line views' visibility from the node's position. Row clicks are
 * turned off for each bound node, and toggling a node changes nothing in the row.
 */
package com.jallevo.app.qqk.view

import android.annotation.SuppressLint
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.welfare.KnowledgeSite
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

class KnowledgeSiteTreeView(itemView: View, val mContext: FragmentActivity) : BaseNodeViewBinder(itemView) {

    override fun getLayoutId(): Int {
        return R.layout.item_knowledge_layout
    }


    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {

    }


    @SuppressLint("SetTextI18n")
    override fun bindView(treeNode: TreeNode) {


        treeNode.setItemClickEnable(false)
        // Visibility is set in both branches because a reused row view would otherwise keep the
        // state left by the node it showed before.
        if (treeNode.isLastChild()){
            itemView.findViewById<View>(R.id.k_view_line).visibility = View.INVISIBLE
        }else{
            itemView.findViewById<View>(R.id.k_view_line).visibility = View.VISIBLE
        }

        // The t_view_line view is hidden only when getIndex() returns 1.
        if (treeNode.getIndex()==1){
            itemView.findViewById<View>(R.id.t_view_line).visibility = View.INVISIBLE
        }else{
            itemView.findViewById<View>(R.id.t_view_line).visibility = View.VISIBLE
        }
        // Only KnowledgeSite values fill the text views; a value of any other type leaves them as
        // they were.
        when(treeNode.getValue()){
            is KnowledgeSite->{
                val site = treeNode.getValue() as KnowledgeSite
                itemView.findViewById<TextView>(R.id.tv_title).text = site.title
                // For example, a totalScore of 100 shows "总分100分".
                itemView.findViewById<TextView>(R.id.tv_all_score).text = "总分${site.totalScore}分"
                itemView.findViewById<TextView>(R.id.tv_score).text = "得分${site.score}分"
                itemView.findViewById<TextView>(R.id.tv_percent).text = "得分率${site.scoreRate}%"
            }
        }

    }


}
