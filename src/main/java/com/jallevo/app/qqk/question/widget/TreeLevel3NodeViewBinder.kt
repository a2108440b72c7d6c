/*
 * Binds a leaf of the chapter tree from its ExerciseTreeListResponse value. On toggle, it reports
 * the node and its parent's title through the listener. The type set by the secondary constructor
 * picks which question count is used, both for the not-done figure and for the count passed to the
 * listener. The primary constructor leaves the type empty.
 */
package com.jallevo.app.qqk.question.widget

import android.support.annotation.StringRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * 章节树末级的节：标题与答对、答错、未做的题数。点击时交出节的 id、标题、所在章的标题与题数
 * （类型 5、6 数易考易错题）。
 */
open class TreeLevel3NodeViewBinder(itemView: View?, private val listener: (id: String, title: String, parentTitle: String, totalCount: String) -> Unit) :
    BaseNodeViewBinder(itemView) {

    private var type: String = ""

    constructor(itemView: View?, type: String, listener: (String, String, String, String) -> Unit) : this(itemView, listener) {
        this.type = type
    }

    /**
     * Types 5 and 6 use hotSiteQuestionCount. Any other type, including the empty default, uses
     * questionCount.
     */
    private fun totalCount(data: ExerciseTreeListResponse) =
        if (type == "5" || type == "6") data.hotSiteQuestionCount else data.questionCount

    private fun setCount(id: Int, @StringRes labelId: Int, count: Int) {
        itemView.findViewById<TextView>(id).text = "${itemView.context.getString(labelId)} $count"
    }

    override fun bindView(treeNode: TreeNode?) {
        // Nodes whose value is not an ExerciseTreeListResponse are left unbound.
        val data = treeNode?.getValue() as? ExerciseTreeListResponse ?: return
        itemView.findViewById<TextView>(R.id.item_title).text = data.title
        // The counts are strings passed through toInt, which throws on non-numeric text. Right
        // equals done minus errors, and not done equals total minus done. For example, 20 total,
        // 12 done and 3 errors give 9, 3 and 8.
        val done = data.doneCount.toInt()
        setCount(R.id.item_count_yes, R.string.label_answer_yes, done - data.errorCount.toInt())
        setCount(R.id.item_count_no, R.string.label_answer_no, data.errorCount.toInt())
        setCount(R.id.item_count_nil, R.string.label_answer_nil, totalCount(data).toInt() - done)
        itemView.findViewById<ImageView>(R.id.item_image).setImageResource(R.mipmap.treeview_three_node)
    }

    override fun getLayoutId(): Int = R.layout.item_tree_exercise_level_3

    /** 末级的节没有子节点：点击即打开它的题 */
    override fun onNodeToggled(treeNode: TreeNode?, expand: Boolean) {
        val data = treeNode?.getValue() as? ExerciseTreeListResponse ?: return
        // A missing parent, or a parent holding another type, yields an empty chapter title.
        val parent = treeNode.getParent()?.getValue() as? ExerciseTreeListResponse
        listener(data.id, data.title, parent?.title ?: "", totalCount(data))
    }
}
