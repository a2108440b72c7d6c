/*
 * Binds one second-level row of the exercise tree: a title, a done/total count with the done part
 * in green, an expand icon and a bottom divider. bindView draws the whole row from the node's
 * ExerciseTreeListResponse value. onNodeToggled refreshes only the icon and divider when the node
 * opens or closes. The private type field, set through the secondary constructor, chooses which
 * total the count shows.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

open class TreeLevel2NodeViewBinder(itemView: View?) : BaseNodeViewBinder(itemView) {

    /**
     * Rows built with the one-argument constructor keep the default type, so they show
     * questionCount as the total.
     */
    constructor(itemView: View?, type: String) : this(itemView) {
        this.type = type
    }

    override fun bindView(treeNode: TreeNode?) {
        // A null node or a node holding another value type leaves the view untouched.
        if (treeNode != null && treeNode.getValue() is ExerciseTreeListResponse) {
            val data = treeNode.getValue() as ExerciseTreeListResponse

            val titleView: TextView = itemView.findViewById(R.id.item_title)
            titleView.text = data.title

            // Types "5" and "6" show a different total
            val num = if (type == "5" || type == "6") data.hotSiteQuestionCount else data.questionCount
            val countText = "${data.doneCount}/$num"
            val countBuilder = SpannableStringBuilder(countText)
            // The span covers only the done count's characters: with doneCount "3" and a total of
            // 10, the text is "3/10" and only "3" turns green.
            countBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen)), 0, data.doneCount.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val countView: TextView = itemView.findViewById(R.id.item_count)
            countView.text = countBuilder
            val imageView: ImageView = itemView.findViewById(R.id.item_image)
            // An expanded node shows the unexpand image, and a collapsed one shows the expand
            // image.
            val imageResId = if (treeNode.isExpanded()) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand
            imageView.setImageResource(imageResId)

            val lineBottomView = itemView.findViewById<View>(R.id.item_line_bottom)
            // The divider is hidden only under a collapsed last child. An expanded last child
            // keeps it because its children follow it.
            lineBottomView.visibility = if (!treeNode.isExpanded() && treeNode.isLastChild()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Uses the expand argument rather than isExpanded. The icon is updated even when treeNode is
     * null.
     */
    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {
        val imageView: ImageView = itemView.findViewById(R.id.item_image)
        val imageResId = if (expand) R.mipmap.treeview_two_node_unexpand else R.mipmap.treeview_two_node_expand
        imageView.setImageResource(imageResId)

        if (treeNode != null) {
            val lineBottomView = itemView.findViewById<View>(R.id.item_line_bottom)
            lineBottomView.visibility = if (!expand && treeNode.isLastChild()) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutId(): Int = R.layout.item_tree_exercise_level_2

    private var type: String = ""

}
