/*
 * Fills a first-level tree row with the node's title and a collected/total count whose collected
 * part is green, and sets its icon and bottom divider from whether the node is expanded.
 */
package com.jallevo.app.qqk.question.widget

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode

class TreeLevel1NodeCollectViewBinder(itemView: View?) : TreeLevel1NodeViewBinder(itemView) {
    override fun bindView(treeNode: TreeNode?) {
        // Null nodes, or nodes holding any other value type, leave the row as it was.
        if (treeNode != null && treeNode.getValue() is ExerciseTreeListResponse) {
            val level1Node = treeNode.getValue() as ExerciseTreeListResponse
            val title = itemView.findViewById(R.id.item_title) as TextView
            title.text = level1Node.title
            // The counts are joined as text, so 3 collected of 10 questions gives "3/10".
            val count = level1Node.collectCount + "/" + level1Node.questionCount
            val stylesBuilder = SpannableStringBuilder(count)
            val greenColor = ContextCompat.getColor(itemView.context, R.color.colorPrimaryGreen)
            val foregroundColorSpan = ForegroundColorSpan(greenColor)
            // The span covers index 0 up to the length of collectCount, so in "3/10" only "3"
            // turns green.
            stylesBuilder.setSpan(foregroundColorSpan, 0, level1Node.collectCount.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            val totalCount = itemView.findViewById(R.id.item_count) as TextView
            totalCount.text = stylesBuilder

            val itemImage = itemView.findViewById(R.id.item_image) as ImageView
            // An expanded node shows the unexpand image, and a collapsed node shows the expand
            // image.
            itemImage.setImageResource(if (treeNode.isExpanded()) R.mipmap.treeview_one_node_unexpand else R.mipmap.treeview_one_node_expand)

            val bottomView = itemView.findViewById<View>(R.id.item_line_bottom)
            // GONE rather than INVISIBLE, so a collapsed row takes no space for the divider.
            bottomView.visibility = if (treeNode.isExpanded()) View.VISIBLE else View.GONE
        }
    }
}
