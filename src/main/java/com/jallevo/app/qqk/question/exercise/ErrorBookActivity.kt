/*
 * Shows a chapter's error-book questions, fetched with the chapter id and type from the launching
 * intent, along with a page counter in the toolbar and delete and collect buttons at the bottom.
 * loadData fetches the list through ApiClient, prepares each question, and passes the list to the
 * ExerciseActivity base through setQuestionList and showAllQuestion. Page changes from the
 * question fragment update currentQuestionIndex. The delete and collect handlers read that index
 * against the question list held statically by ExerciseActivity.
 */
package com.jallevo.app.qqk.question.exercise

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient

/**
 * 错题题库
 */
class ErrorBookActivity : ExerciseActivity(),
    AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {
    companion object {
        const val ARG_ID = "ARG_ID"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_PARENT_TITLE = "ARG_PARENT_TITLE"
        const val ARG_TYPE = "ARG_TYPE"
        /**
         * Result code set when the server returns no questions, so the caller can tell an empty
         * error book from a normal close.
         */
        const val RESULT_EMPTY = 0xa0
    }

    private var knowledgePoint: String = ""
    private var exerciseType: String = ""

    /**
     * Set by onQuestionPageChanged; handlers check it against the list size first, since a reload
     * after deletion can shrink the list.
     */
    private var currentQuestionIndex = 0

    private var toolbarTitleView: TextView? = null
    private var collectView: TextView? = null

    override fun getToolbarLayoutResId(): Int {
        return R.layout.include_toolbar
    }

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        val navBackView = view.findViewById<ImageView>(R.id.toolbar_back)
        navBackView.setOnClickListener {
            finish()
        }
    }

    override fun getBottomLayoutResId(): Int {
        return R.layout.include_bottom_exercise_errpr_book
    }

    override fun onBottomLayoutCreated(view: View) {
        val deleteView: TextView = view.findViewById(R.id.bottom_delete)
        deleteView.setOnClickListener {
            // For example, with index 3 and a list of three questions, the tap is ignored.
            if (currentQuestionIndex >= ExerciseActivity.getCurrentQuestionList().size) {
                return@setOnClickListener
            }
            val question = ExerciseActivity.getCurrentQuestionList()[currentQuestionIndex]
            DialogHelper.setLoading(this, true)
            // The callback fetches the whole list again instead of removing the question locally,
            // then hides the loading dialog.
            ApiClient.QuestionApi.deleteErrorQuestion(exerciseType, question.id) {
                loadData()
                DialogHelper.setLoading(this, false)
            }
        }

        collectView = view.findViewById(R.id.bottom_collect)
        collectView?.setOnClickListener {
            toggleCollect()
        }
    }

    private fun toggleCollect() {
        if (currentQuestionIndex >= ExerciseActivity.getCurrentQuestionList().size) {
            return
        }
        val question = ExerciseActivity.getCurrentQuestionList()[currentQuestionIndex]
        // The local flag flips and the view refreshes at once, without waiting for the server;
        // both request callbacks are empty.
        if (question.isCollected()) {
            question.cancelCollect()
            ApiClient.QuestionApi.cancelCollect(question.id) {

            }
        } else {
            question.collect()
            ApiClient.QuestionApi.collect(question.id) {

            }
        }
        refreshCollectView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // The counter is one-based, so index 0 of 12 questions reads "1/12".
        val text = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.text = text
        refreshCollectView(index)
    }

    private fun refreshCollectView(index: Int) {
        val question = ExerciseActivity.getCurrentQuestionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
            0, if (question.isCollected()) {
                R.drawable.ic_collect_check
            } else {
                R.drawable.ic_collect_normal
            }, 0, 0
        )
        collectView?.text = getString(if (question.isCollected()) {
            R.string.label_has_collected
        } else {
            R.string.label_collect
        })
    }

    override fun loadData() {
        // Missing extras fall back to empty strings, and the parent title falls back to the app
        // name.
        val chapterId = intent.getStringExtra(ARG_ID) ?: ""
        knowledgePoint = intent.getStringExtra(ARG_TITLE) ?: ""
        // title and parentTitle are static fields on ExerciseActivity, shared with the base class.
        ExerciseActivity.title = knowledgePoint
        ExerciseActivity.parentTitle = intent.getStringExtra(ARG_PARENT_TITLE) ?: getString(R.string.app_name)
        exerciseType = intent.getStringExtra(ARG_TYPE) ?: ""

        ApiClient.QuestionApi.loadErrorQuestions(
            exerciseType,
            chapterId,
            {
                if (it.isEmpty()) {
                    setResult(RESULT_EMPTY)
                    finish()
                    return@loadErrorQuestions
                }
                // Questions without a knowledge point take the title passed in. Each one gets an
                // empty answer and is marked answered before it is shown.
                it.forEach { question ->
                    if (question.knowledgePoint.isNullOrBlank()) {
                        question.knowledgePoint = knowledgePoint
                    }
                    question.userAnswer = ""
                    question.isAnswered = true
                }
                setQuestionList(it)
                showAllQuestion()
            },
            {
                // On a load failure, a dialog is shown and the activity finishes from its
                // callback.
                DialogHelper.show(this) {
                    finish()
                }
            }
        )
    }

    override fun onUserAnswered(index: Int) {
        // Answering refreshes only the collect button for that page.
        refreshCollectView(index)
    }

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        // Delegates to the base class to clear the user's answers.
        clearUserAnswer()
    }
}
