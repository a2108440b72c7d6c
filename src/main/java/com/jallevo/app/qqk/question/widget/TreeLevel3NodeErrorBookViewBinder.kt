/*
 * Fills a third-level tree row from the ExerciseTreeListResponse held in its TreeNode, showing the
 * title, the errorCount behind a grey label, a fixed node icon and a bottom connector line. Only
 * bindView is overridden, and it differs from the collect binder only in its label string and
 * count field. The row view and listener pass unchanged to TreeLevel3NodeViewBinder.
 */
package com.jallevo.app.qqk.question.widget

import android.graphics.Color
import android.support.annotation.StringRes
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode

class TreeLevel3NodeErrorBookViewBinder(itemView: View?, listener: (id: String, title: String, parentTitle: String, totalCount: String) -> Unit) : TreeLevel3NodeViewBinder(itemView, listener) {

    override fun bindView(treeNode: TreeNode?) {
        // If the node is null or holds another value type, no view is touched, so the row keeps
        // its earlier content.
        if (treeNode != null && treeNode.getValue() is ExerciseTreeListResponse) {
            // Shows the label in grey followed by the count
            fun setCount(view: TextView, @StringRes stringId: Int, count: String) {
                val context = view.context

                val prefixString = context.getString(stringId)
                val text = "$prefixString $count"

                val spannableStringBuilder = SpannableStringBuilder(text)
                val color = Color.parseColor("#999999")
                // INCLUSIVE_EXCLUSIVE with end at the label length greys only the label. Text
                // inserted later at the very start would take the grey too, but text added at the
                // end would not.
                spannableStringBuilder.setSpan(ForegroundColorSpan(color), 0, prefixString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                view.text = spannableStringBuilder
            }

            val data = treeNode.getValue() as ExerciseTreeListResponse

            val titleView: TextView = itemView.findViewById(R.id.item_title)
            titleView.text = data.title

            val yesView: TextView = itemView.findViewById(R.id.item_count_yes)
            // The count is placed in the "yes" view, and the no and nil views are hidden, so this
            // single view shows the error count.
            setCount(yesView, R.string.label_answer_no, data.errorCount)

            val noView: TextView = itemView.findViewById(R.id.item_count_no)
            noView.visibility = View.GONE

            val nilView: TextView = itemView.findViewById(R.id.item_count_nil)
            nilView.visibility = View.GONE

            val imageView: ImageView = itemView.findViewById(R.id.item_image)
            imageView.setImageResource(R.mipmap.treeview_three_node)


            val parent = treeNode.getParent()
            val lineBottomView: View = itemView.findViewById(R.id.item_line_bottom)
            // The line is hidden for a last child when its parent is also last, or when code
            // differs from lastCode. In every other case, including a node that is not a last
            // child, it stays visible.
            lineBottomView.visibility = if ((parent.isLastChild()) && (treeNode.isLastChild())
                    || treeNode.isLastChild() && data.code != data.lastCode) View.GONE else View.VISIBLE
        }
    }

}
