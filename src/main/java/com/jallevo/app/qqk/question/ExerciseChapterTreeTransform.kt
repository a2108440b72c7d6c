/*
 * Recursively turns exercise tree responses into TreeNode children, demoting childless level-1
 * entries to level 2.
 */
package com.jallevo.app.qqk.question

import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.xf.androidtreeview.TreeNode

/**
 * 通过递归遍历的方式，将树形数据拆分成多个子节点并建立树形关系；
 * 没有子节点的一级节点会被改为二级。
 */
internal object ExerciseChapterTreeTransform : (TreeNode, ArrayList<ExerciseTreeListResponse>?) -> Unit {
    override fun invoke(parentNode: TreeNode, childList: ArrayList<ExerciseTreeListResponse>?) {
        childList?.forEach {
            val node = TreeNode(it)
            // Reset from originalLevel so repeated transforms don't keep an earlier demotion.
            it.level = it.originalLevel
            if (it.level.toInt() == 1) {
                // Null children counts as a leaf.
                val isLeaf = it.children?.isEmpty() ?: true
                if (isLeaf) {
                    it.level = "2"
                }
            }
            node.setLevel(it.level.toInt())
            // Builds this node's subtree before attaching it.
            invoke(node, it.children)
            parentNode.addChild(node)
        }
    }
}
