/*
 * Shows the questions of one past exercise record with their answers revealed, and lets the user
 * switch between all questions and only the wrong ones, share a question, collect it or report a
 * correction. loadData reads the history id from the intent and fetches the questions through
 * ApiClient. It then marks every question's answer as shown and passes the list to the
 * ExerciseActivity base through setQuestionList and showAllQuestion. Page changes reported by the
 * question fragment set currentQuestionIndex, which the share, collect and correction handlers
 * read. The toolbar and bottom view fields are filled by the layout callbacks, and later handlers
 * reach them only through null-safe calls.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.QuestionShareSigner
import com.jallevo.app.qqk.question.CorrectionActivity

class HistoryRecordActivity : ExerciseActivity(),
    AnswerCardFragment.Listener,
    ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        const val ARG_HISTORY_ID = "ARG_HISTORY_ID"
        /**
         * Result code set for the caller when the fetched record holds no questions.
         */
        const val RESULT_EMPTY = 160
    }

    private var parseView: TextView? = null
    private var collectView: TextView? = null
    private var toolbarTitleView: TextView? = null

    /**
     * Index of the page on screen, changed only by onQuestionPageChanged. Until the first page
     * callback it is 0. Each handler returns early when the index is not below the list size.
     */
    private var currentQuestionIndex = 0

    override fun getToolbarLayoutResId(): Int {
        return R.layout.include_toolbar_exercise_chapter
    }

    override fun getBottomLayoutResId(): Int {
        return R.layout.include_bottom_exercise_report_parse
    }

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        val arrowView = view.findViewById<ImageView>(R.id.toolbar_back)
        arrowView.setOnClickListener { finish() }

        val questionView = view.findViewById<TextView>(R.id.toolbar_question)
        questionView.visibility = View.GONE

        val moreView = view.findViewById<ImageView>(R.id.toolbar_more)
        moreView.setOnClickListener {
            if (currentQuestionIndex >= questionList().size) return@setOnClickListener
            val question = questionList()[currentQuestionIndex]
            // shareUrl comes from the base activity; when it is null the click does nothing.
            val baseUrl = shareUrl ?: return@setOnClickListener
            // The base link's query is dropped, and then two path segments are added: the question
            // id and the signature QuestionShareSigner makes for that id. So id "42" adds "/42/"
            // followed by its signature.
            val shareUrl = Uri.parse(baseUrl)
                .buildUpon()
                .clearQuery()
                .appendPath(question.id)
                .appendPath(QuestionShareSigner.signQuestionId(question.id))
                .build()
            val title = "求助万能的朋友圈，谁知道这道题答案选什么？"
            val msg = question.title
            ShareListDialogFragment.newInstance(this, 6, shareUrl.toString(), title, msg).show(supportFragmentManager, "ShareListDialogFragment")
        }
    }

    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById(R.id.bottom_parse)
        parseView?.setOnClickListener {
            // Switching modes only makes sense when at least one wrong question exists; otherwise
            // a toast is shown and nothing changes.
            if (!hasErrorQuestion()) {
                Toast.makeText(
                    this,
                    R.string.label_empty_error_question_tip,
                    Toast.LENGTH_SHORT
                ).show()
                return@setOnClickListener
            }
            if (isShowAllQuestion())
                showErrorQuestion()
            else
                showAllQuestion()
            // Label and icon are chosen after the switch, so they reflect the mode just entered.
            parseView?.setText(
                if (isShowAllQuestion())
                    R.string.label_view_question_answer_no
                else
                    R.string.label_view_question_answer_all
            )
            parseView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                if (isShowAllQuestion())
                    R.drawable.ic_view_error
                else
                    R.drawable.ic_view_all,
                0,
                0
            )
            // The shown set has just changed, so paging restarts at the first question instead of
            // keeping an index from the previous set.
            firstQuestionPage()
        }

        val answerCardView = view.findViewById<TextView>(R.id.bottom_answer_card)
        answerCardView.setOnClickListener {
            val fragment = AnswerCardFragment.newInstance()
            fragment.show(supportFragmentManager, "AnswerCardFragment")
        }

        collectView = view.findViewById(R.id.bottom_collect)
        collectView?.setOnClickListener {
            toggleCollect()
        }

        val correctionView = view.findViewById<TextView>(R.id.bottom_correction)
        correctionView.setOnClickListener {
            if (currentQuestionIndex >= questionList().size) return@setOnClickListener
            val question = questionList()[currentQuestionIndex]
            val intent = Intent(this, CorrectionActivity::class.java)
            intent.putExtra("ARG_QUESTION_ID", question.id)
            startActivity(intent)
        }

    }

    /**
     * Flips the collected flag on the local question model, then sends the matching collect or
     * cancel request. The icon is redrawn from the local flag right away, without waiting for the
     * request.
     */
    private fun toggleCollect() {
        if (currentQuestionIndex >= questionList().size) return
        val question = questionList()[currentQuestionIndex]
        if (question.isCollected()) {
            question.cancelCollect()
            ApiClient.QuestionApi.cancelCollect(question.id)
            {

            }

        } else {
            question.collect()
            ApiClient.QuestionApi.collect(question.id)
            {

            }
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // A 0-based page index of 2 out of 10 questions shows as "3/10".
        val title = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.apply {
            text = title
        }
        resetBottomView(index)
    }

    /**
     * Draws the checked or normal collect icon for the question at index.
     */
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= questionList().size) return
        val question = questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
            0,
            if (question.isCollected())
                R.drawable.ic_collect_check
            else
                R.drawable.ic_collect_normal,
            0,
            0
        )
    }


    override fun loadData() {
        // A missing extra becomes "", so it takes the same blank path: a toast, then finish.
        val historyId = intent.getStringExtra(ARG_HISTORY_ID) ?: ""
        if (historyId.isBlank()) {
            Toast.makeText(
                this,
                R.string.label_error_arg_tip,
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        ApiClient.QuestionApi.getHistoryRecord(historyId) {
            // An empty record closes the screen with RESULT_EMPTY instead of showing an empty
            // pager.
            if (it.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
                return@getHistoryRecord
            }
            // Answers are revealed before the list is handed over, so every page renders in review
            // mode.
            for (q in it)
                q.isAnswerShown = true
            setQuestionList(it)
            showAllQuestion()
        }
    }

    /**
     * Refreshes the collect icon, and hides the all/wrong toggle once no wrong question is left.
     */
    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        parseView?.visibility =
            if (hasErrorQuestion())
                View.VISIBLE
            else
                View.GONE
    }

    /**
     * Picking an entry on the answer card jumps straight to that question's page.
     */
    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }
}
