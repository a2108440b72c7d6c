/*
 * Shows the user's collected questions for one chapter in the shared exercise screen, with a share
 * button in the toolbar and correction, answer card and collect buttons at the bottom. loadData
 * fetches the list, prepares each question and hands it to ExerciseActivity. Page-change callbacks
 * update currentQuestionIndex, and every button handler reads it. Each handler returns early when
 * the index is past the end of the shared question list. Toggling collect changes the question's
 * local flag first, then sends the request and redraws the bottom button.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.QuestionShareSigner
import com.jallevo.app.qqk.question.CorrectionActivity

class CollectActivity : ExerciseActivity(),
    AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        const val ARG_ID = "ARG_ID"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_PARENT_TITLE = "ARG_PARENT_TITLE"

        /**
         * Result code set when the server returns no collected questions, so the caller can tell
         * this exit apart from a normal one.
         */
        const val RESULT_EMPTY = 160
    }

    /**
     * Index into ExerciseActivity.questionList(). It starts at 0 and is changed only by
     * onQuestionPageChanged.
     */
    private var currentQuestionIndex = 0

    /**
     * Title from ARG_TITLE, used as the knowledge point for questions that have none.
     */
    private var knowledgePoint = ""

    override fun getToolbarLayoutResId() = R.layout.include_toolbar

    private var toolbarTitleView: TextView? = null

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)

        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        view.findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            // Before the list loads it is empty, so index 0 >= size 0 and the click does nothing.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
                return@setOnClickListener
            }
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            val shareUrl = ExerciseActivity.shareUrl
            // With no share address set, the click does nothing.
            if (shareUrl != null) {
                // 分享链接：在分享地址后依次附加题目 id 及其签名
                val uri = Uri.parse(shareUrl)
                    .buildUpon()
                    .clearQuery()
                    .appendPath(question.id)
                    .appendPath(QuestionShareSigner.signQuestionId(question.id))
                    .build()
                val message = question.title
                ShareListDialogFragment.newInstance(this, 6, uri.toString(), "求助万能的朋友圈，谁知道这道题答案选什么？", message).show(supportFragmentManager, "ShareListDialogFragment")
            }
        }
    }

    override fun getBottomLayoutResId() = R.layout.include_bottom_exercise_collect

    private var collectView: TextView? = null

    override fun onBottomLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
                return@setOnClickListener
            }
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            val intent = Intent(this, CorrectionActivity::class.java)
            intent.putExtra("ARG_QUESTION_ID", question.id)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            AnswerCardFragment.newInstance().show(supportFragmentManager, "AnswerCardFragment")
        }

        // Kept so resetBottomView can redraw the icon and label after each toggle or page change.
        collectView = view.findViewById(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }
    }

    private fun toggleCollect() {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
            return
        }
        val question = ExerciseActivity.questionList()[currentQuestionIndex]
        // The local flag flips at once. The request's callback is empty, so its result does not
        // change the screen.
        if (question.isCollected) {
            // 取消收藏
            question.cancelCollect()
            ApiClient.QuestionApi.cancelCollect(question.id) { }
        } else {
            // 收藏
            question.collect()
            ApiClient.QuestionApi.collect(question.id) { }
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // For example, index 0 of 12 questions shows "1/12".
        toolbarTitleView?.text = "${index + 1}/${getQuestionCount()}"
        resetBottomView(index)
    }

    private fun resetBottomView(position: Int) {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) {
            return
        }
        val question = ExerciseActivity.questionList()[position]
        // Only the top drawable slot is set; the left, right and bottom slots are cleared with 0.
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
            0, if (question.isCollected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal, 0, 0
        )
        collectView?.text = getString(
            if (question.isCollected) R.string.label_has_collected else R.string.label_collect
        )
    }

    override fun loadData() {
        // Missing extras become empty strings, and a missing parent title falls back to the app
        // name.
        val chapterId = intent.getStringExtra(ARG_ID) ?: ""
        knowledgePoint = intent.getStringExtra(ARG_TITLE) ?: ""
        // Written to ExerciseActivity's shared title fields rather than to this activity.
        ExerciseActivity.title = knowledgePoint
        ExerciseActivity.parentTitle = intent.getStringExtra(ARG_PARENT_TITLE) ?: getString(R.string.app_name)

        ApiClient.QuestionApi.getCollectList(chapterId, { questionList ->
            if (questionList.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
                return@getCollectList
            }
            questionList.forEach {
                // Only blank or null knowledge points are replaced; values from the server are
                // kept.
                if (it.knowledgePoint.isNullOrBlank()) {
                    it.knowledgePoint = knowledgePoint
                }
                it.isVisible = true
                it.isSelectable = true
            }
            // The list must be set before showAllQuestion so the pages have questions to show.
            setQuestionList(questionList)
            showAllQuestion()
        }, {
            // On failure a dialog is shown, and its callback closes the activity.
            DialogHelper.show(this) {
                finish()
            }
        })
    }

    override fun onUserAnswered(index: Int) {
        // Redraws the bottom bar for the answered question's index.
        resetBottomView(index)
    }

    override fun onAnswerCardClicked(position: Int) {
        // Jumps to the page chosen on the answer card.
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }
}
