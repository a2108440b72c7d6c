/*
 * Shows one of three question trees, the error book, the VIP error list or the collection, picked
 * by a type string passed in the fragment arguments. Each time the fragment resumes, it asks
 * ApiClient.QuestionApi for the tree matching that type and hands the result to showList. showList
 * builds a TreeView whose node binders depend on both the node's view type and the exercise type,
 * then swaps it into exercise_frame and shows the summed question count. Tapping a third-level
 * node opens ErrorBookActivity or CollectActivity for a result. onActivityResult then shows a
 * message when that activity reports it had nothing to show.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.question.exercise.CollectActivity
import com.jallevo.app.qqk.question.exercise.ErrorBookActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeErrorBookViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeCollectViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeErrorBookViewBinder
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.NodeViewBinderFactory
import kotlinx.android.synthetic.main.fragment_exercise_center.*

class ExerciseCenterFragment : Fragment() {

    // The TYPE_ constants are the accepted values for newInstance, and the OPEN_ codes tell the
    // two launched activities apart in onActivityResult.
    companion object {
        internal const val TYPE_ERROR_BOOK = "TYPE_ERROR_BOOK"
        internal const val TYPE_COLLECT = "TYPE_COLLECT"
        internal const val TYPE_VIP_ERROR = "TYPE_VIP_ERROR"
        private const val OPEN_ERROR_BOOK = 1
        private const val OPEN_COLLECT = 2
        @JvmStatic
        fun newInstance(type: String) =
            ExerciseCenterFragment().apply {
                arguments = Bundle().apply {
                    putString("ARG_TYPE", type)
                }
            }
    }

    // Stays empty when no type argument was given, and an empty value falls to the collection
    // branches in both onResume and showList.
    private var exerciseType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            exerciseType = it.getString("ARG_TYPE") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exercise_center, container, false)
    }

    override fun onResume() {
        super.onResume()

        // The tree is fetched in onResume rather than onCreate, so it is fetched again whenever
        // the user comes back from a launched activity. Any type other than error book or VIP
        // error, including TYPE_COLLECT and the empty default, loads the collection tree.
        when (exerciseType) {
            TYPE_ERROR_BOOK -> ApiClient.QuestionApi.getErrorBookTree(
                { t ->
                    showList(t)
                }, {
                    // activity is null once the fragment is detached, so a failure arriving late
                    // shows no dialog.
                    activity?.let {
                        DialogHelper.show(it, FinishActivityCallback(it))
                    }
                }
            )
            TYPE_VIP_ERROR -> ApiClient.QuestionApi.getVipErrorTree(
                { t ->
                    showList(t)
                }, {
                    activity?.let {
                        DialogHelper.show(it, FinishActivityCallback(it))
                    }
                }
            )
            else -> ApiClient.QuestionApi.getCollectTree(
                { t ->
                    showList(t)
                }, {
                    activity?.let {
                        DialogHelper.show(it, FinishActivityCallback(it))
                    }
                }
            )
        }
    }

    private fun showList(treeList: ArrayList<ExerciseTreeListResponse>) {
        val root = TreeNode.root()

        ExerciseCenterTreeTransform.invoke(root, treeList)

        // If the frame view no longer exists, for example because the view was destroyed before
        // the response arrived, the built tree is dropped and nothing is shown.
        val baseContext = exercise_frame?.context ?: return

        val nodeViewBinderFactory = object : NodeViewBinderFactory {
            override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder {
                // viewType 0 and 1 select the first- and second-level binders, and every other
                // value selects the third-level binder. Only the third level gets a click callback
                // that opens a detail screen.
                return when (viewType) {
                    0 -> {
                        when (exerciseType) {
                            TYPE_ERROR_BOOK  -> TreeLevel1NodeErrorBookViewBinder(view)
                            TYPE_VIP_ERROR -> TreeLevel1NodeErrorBookViewBinder(view)
                            else -> TreeLevel1NodeCollectViewBinder(view)
                        }
                    }
                    1 -> {
                        when (exerciseType) {
                            TYPE_ERROR_BOOK -> TreeLevel2NodeErrorBookViewBinder(view)
                            TYPE_VIP_ERROR -> TreeLevel2NodeErrorBookViewBinder(view)
                            else -> TreeLevel2NodeCollectViewBinder(view)
                        }
                    }
                    else -> {
                        when (exerciseType) {
                            // The error book and VIP error branches launch the same activity with
                            // the same request code. They differ only in the ARG_TYPE extra, which
                            // carries exerciseType through.
                            TYPE_ERROR_BOOK -> TreeLevel3NodeErrorBookViewBinder(view) { id, title, parentTitle, _ ->
                                val intent = Intent(activity,
                                    ErrorBookActivity::class.java)
                                intent.putExtra("ARG_ID", id)
                                intent.putExtra("ARG_TITLE", title)
                                intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                intent.putExtra("ARG_TYPE", exerciseType)
                                startActivityForResult(intent, OPEN_ERROR_BOOK)
                            }
                            TYPE_VIP_ERROR -> TreeLevel3NodeErrorBookViewBinder(view) { id, title, parentTitle, _ ->
                                val intent = Intent(activity,
                                    ErrorBookActivity::class.java)
                                intent.putExtra("ARG_ID", id)
                                intent.putExtra("ARG_TITLE", title)
                                intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                intent.putExtra("ARG_TYPE", exerciseType)
                                startActivityForResult(intent, OPEN_ERROR_BOOK)
                            }
                            else -> TreeLevel3NodeCollectViewBinder(view) { id, title, parentTitle, totalCount ->
                                val intent = Intent(activity,
                                    CollectActivity::class.java)
                                intent.putExtra("ARG_ID", id)
                                intent.putExtra("ARG_TITLE", title)
                                intent.putExtra("ARG_PARENT_TITLE", parentTitle)
                                startActivityForResult(intent, OPEN_COLLECT)
                            }
                        }
                    }
                }
            }
        }

        val treeView = TreeView(root, baseContext, nodeViewBinderFactory)
        exercise_frame?.let {
            // Old views are cleared first so that repeated resumes replace the tree instead of
            // stacking another one below it.
            it.removeAllViews()
            it.addView(treeView.view)
        }

        var totalCount = 0
        // Only the top-level entries of treeList are summed. For example, two entries with
        // questionCount 3 and 5 show a total of 8.
        treeList.forEach { totalCount += it.questionCount.toInt() }

        exercise_question_count?.let{ it.text = getString(R.string.format_question_total_count, totalCount.toString()) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            OPEN_ERROR_BOOK -> {
                // The result code is compared with ErrorBookActivity.RESULT_EMPTY, which that
                // activity returns when the chosen section has no items. A dialog then tells the
                // user the section has nothing in it.
                if (resultCode == ErrorBookActivity.RESULT_EMPTY) {
                    activity?.let {
                        DialogHelper.show(it, "本章节暂无错题")
                    }
                }
            }
            OPEN_COLLECT -> {
                if (resultCode == CollectActivity.RESULT_EMPTY) {
                    activity?.let {
                        DialogHelper.show(it, "本章节暂无收藏")
                    }
                }
            }
            else -> {}
        }
    }
}
