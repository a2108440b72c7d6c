/*
 * Shows one question type's chapters as a tree. onCreate reads the type from the intent, sets the
 * toolbar, then requests the chapter tree. On success the data becomes TreeNodes inside a TreeView
 * whose binder depends on view type, and the question total is summed. On failure a dialog closes
 * the page. Tapping a node from the third binder starts ChapterActivity for a result, and
 * onActivityResult warns when that chapter is empty.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.exercise.ChapterActivity
import com.jallevo.app.qqk.question.vip.VipErrorActivity
import com.jallevo.app.qqk.question.widget.TreeLevel1NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel2NodeViewBinder
import com.jallevo.app.qqk.question.widget.TreeLevel3NodeViewBinder
import com.jallevo.app.qqk.user.UserManager
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder
import com.xf.androidtreeview.base.NodeViewBinderFactory
import com.xf.androidtreeview.TreeView

class ExerciseChapterActivity : BaseActivity() {

    companion object {
        const val CHAPTER_COMM = "1"
        //易考易错题
        const val CHAPTER_HOT_SITE = "5"

        //打开章节练习页的请求码
        internal const val OPEN_CHAPTER = 0

        /**
         * Intent extra key whose value selects the question type; the toolbar is only set up for
         * CHAPTER_COMM or CHAPTER_HOT_SITE.
         */
        const val CHAPTER_TYPE = "chapterType"
    }

    /**
     * Replaced from the intent in onCreate, then passed to every node binder and to
     * ChapterActivity.
     */
    private var type = CHAPTER_COMM
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exercise_chapter)
        type = intent.getStringExtra(CHAPTER_TYPE)
        // Any other type leaves the toolbar title and right icon as the layout defines them.
        when (type) {
            CHAPTER_COMM -> {
                findViewById<TextView>(R.id.toolbar_title).text = "章节练习"
            }
            CHAPTER_HOT_SITE -> {
                findViewById<TextView>(R.id.toolbar_title).text = "易考易错题"
                findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
            }
        }
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        // The error icon and its click handler are set for every type, but only the hot-site
        // branch makes the icon visible.
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.drawable.iv_error_icon)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            startActivity(Intent(this,VipErrorActivity::class.java))
        }


        // 请求章节数据并构建树形列表
        ApiClient.QuestionApi.getExerciseTreeList(type, { chapterList ->
            val rootNode = TreeNode.root()
            ExerciseChapterTreeTransform.invoke(rootNode, chapterList)

            // Clearing the frame first keeps a single TreeView in it.
            findViewById<FrameLayout>(R.id.exercise_frame).removeAllViews()
            findViewById<FrameLayout>(R.id.exercise_frame).addView(TreeView(rootNode, this@ExerciseChapterActivity, object : NodeViewBinderFactory {
                override fun getNodeViewBinder(view: View?, viewType: Int): BaseNodeViewBinder {
                    // View types 0 and 1 get the first two binders; every other view type gets the
                    // third binder, the only one given a click callback here.
                    return when (viewType) {
                        0 -> {
                            TreeLevel1NodeViewBinder(view, type)
                        }
                        1 -> {
                            TreeLevel2NodeViewBinder(view, type)
                        }
                        else -> {
                            TreeLevel3NodeViewBinder(view, type) { id ,title,parentTitle,totalCount->
                                // 点击题目节点时打开章节练习
                                UserManager.setTotalInfoVisible(true)
                                val intent = Intent(this@ExerciseChapterActivity, ChapterActivity::class.java).apply {
                                    putExtra("ARG_ID", id)
                                    putExtra("ARG_TITLE", title)
                                    putExtra("ARG_PARENT_TITLE", parentTitle)
                                    // The qualifier is needed because inside apply a bare type
                                    // would resolve to the Intent's own type property.
                                    putExtra("ARG_TYPE", this@ExerciseChapterActivity.type)
                                    putExtra("ARG_TOTAL_COUNT",totalCount)
                                }
                                // The OPEN_CHAPTER request code lets onActivityResult recognise
                                // this launch.
                                this@ExerciseChapterActivity.startActivityForResult(intent, OPEN_CHAPTER)
                            }
                        }
                    }
                }
            }).view)

            var totalQuestionCount = 0
            // Only top-level chapters are summed. For example, counts 10 and 5 give 15, and
            // hot-site pages add hotSiteQuestionCount instead.
            chapterList.forEach {
                if (type == CHAPTER_HOT_SITE){
                    totalQuestionCount += it.hotSiteQuestionCount.toInt()
                }else{
                    totalQuestionCount += it.questionCount.toInt()
                }
            }

            findViewById<TextView>(R.id.exercise_question_count).text = getString(R.string.format_question_total_count, totalQuestionCount.toString())
        }, {
            // When the request fails, the dialog's callback finishes this page.
            DialogHelper.show(this@ExerciseChapterActivity, {
                // 关闭当前页面
                finish()
            })
        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_CHAPTER){
            // A RESULT_EMPTY result from the chapter page is answered with a dialog saying the
            // chapter has no exercises yet.
            if (resultCode == ChapterActivity.RESULT_EMPTY){
                DialogHelper.show(this,"本章节暂无练习题")
            }
        }
    }
}
