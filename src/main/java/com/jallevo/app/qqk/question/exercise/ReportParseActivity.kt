/*
 * Shows an exercise report with every question's answer, explanation and options revealed, on top
 * of ExerciseActivity. loadData picks a path from the QUESTION_TYPE extra: types 15 and 16 fetch
 * questions for PAPER_ID through ApiClient.QuestionApi.loadParse, and any other type reuses
 * questionList(). Page changes store currentQuestionIndex, which the share, collect and correction
 * buttons read to find the current question. The bottom parse button switches between the full
 * list and the wrong-only list.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.QuestionShareSigner
import com.jallevo.app.qqk.question.CorrectionActivity

/**
 * 报告解析
 */
class ReportParseActivity: ExerciseActivity(), AnswerCardFragment.Listener, ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    /**
     * Only QUESTION_TYPE and PAPER_ID are read here; 15 and 16 start a network load, while any
     * other value, including the default QUESTION_PARSE, takes the else branch of loadData.
     */
    companion object {

        //快速估分解析
        const val FAST_REPORT_PARSE = 15

        //错题解析页面
        const val QUESTION_ERROR_PARSE = 16

        //试卷ID名称
        const val PAPER_ID = "PAPER_ID"

        //试卷类型名称
        const val QUESTION_TYPE = "QUESTION_TYPE"

        const val ARG_TITLE = "ARG_TITLE"

        //试卷解析类型
        const val QUESTION_PARSE = 0

    }

    private var toolbarTitleView: TextView? = null

    private var parseView: TextView? = null

    private var collectView: TextView? = null

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)

        val backView = view.findViewById<ImageView>(R.id.toolbar_back)
        backView.setOnClickListener { finish() }

        val questionView = view.findViewById<TextView>(R.id.toolbar_question)
        questionView.visibility = View.GONE

        val moreView = view.findViewById<ImageView>(R.id.toolbar_more)
        moreView.setOnClickListener {

            // Guards against an index past the list end, e.g. before questions arrive the list is
            // empty and index 0 is not less than size 0.
            if (currentQuestionIndex >= questionList().size){
                return@setOnClickListener
            }

            val question = questionList()[currentQuestionIndex]

            // Sharing does nothing while the inherited shareUrl is null.
            val shareUrl = shareUrl ?: return@setOnClickListener

            // The query string is dropped and two path segments are added, the question id and
            // then its signature, giving base/{id}/{signature}.
            val uri = Uri.parse(shareUrl).buildUpon().clearQuery()
                    .appendPath(question.id)
                    .appendPath(QuestionShareSigner.signQuestionId(question.id))
                    .build()

            val message = question.title

            ShareListDialogFragment.newInstance(this, 6, uri.toString(), "求助万能的朋友圈，谁知道这道题答案选什么？", message).show(supportFragmentManager, "ShareListDialogFragment")

        }

    }

    override fun onBottomLayoutCreated(view: View) {

        parseView = view.findViewById(R.id.bottom_parse)
        parseView?.setOnClickListener {

            // Without wrong questions the mode stays as it is and only a toast is shown.
            if(!hasErrorQuestion()) {
                Toast.makeText(this, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The mode is toggled first so the label and icon below describe the new mode;
            // firstQuestionPage then returns to the first page because the visible list has
            // changed.
            if (isShowAllQuestion()) showErrorQuestion() else showAllQuestion()

            // In all-questions mode the button offers the wrong-only view, and in wrong-only mode
            // it offers all questions.
            parseView?.text = getString(if (isShowAllQuestion()) R.string.label_view_question_answer_no else R.string.label_view_question_answer_all)

            parseView?.setCompoundDrawablesWithIntrinsicBounds(0, if (isShowAllQuestion()) R.drawable.ic_view_error else R.drawable.ic_view_all, 0, 0)

            firstQuestionPage()

        }

        val cardView = view.findViewById<TextView>(R.id.bottom_answer_card)
        cardView.setOnClickListener {
            AnswerCardFragment.newInstance(1).show(supportFragmentManager, "AnswerCardFragment")
        }

        collectView = view.findViewById(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }

        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {

            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }

            val question = questionList()[currentQuestionIndex]

            val intent = Intent(this, CorrectionActivity::class.java)
            intent.putExtra("ARG_QUESTION_ID", question.id)
            startActivity(intent)

        }

    }

    /**
     * The local flag changes before the request, so the icon updates at once; the request callback
     * is empty, so a failed request does not revert the flag.
     */
    private fun toggleCollect() {

        if (currentQuestionIndex >= questionList().size){
            return
        }

        val question = questionList()[currentQuestionIndex]

        if (question.isCollected) {
            question.cancelCollect()
            ApiClient.QuestionApi.cancelCollect(question.id) {}
        } else {
            question.collect()
            ApiClient.QuestionApi.collect(question.id) {}
        }

        resetBottomView(currentQuestionIndex)

    }

    /**
     * Written only by onQuestionPageChanged and starts at 0.
     */
    private var currentQuestionIndex = 0

    private var questionType = 0

    private var paperId = ""

    override fun onQuestionPageChanged(index: Int) {

        currentQuestionIndex = index

        // For index 0 of 20 questions the toolbar reads "1/20".
        val title = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.text = title

        resetBottomView(index)

    }

    /**
     * Sets the collect icon from the question's isCollected flag.
     */
    private fun resetBottomView(index: Int) {

        if (currentQuestionIndex >= questionList().size) {
            return
        }

        val question = questionList()[index]
        collectView?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                if (question.isCollected) R.drawable.ic_collect_check else R.drawable.ic_collect_normal,
                0,
                0)

    }

    override fun loadData() {

        // A missing extra falls back to QUESTION_PARSE, which takes the else branch.
        questionType = intent.getIntExtra(QUESTION_TYPE, QUESTION_PARSE)

        // A missing paper id becomes an empty string and is still passed to loadParse.
        paperId = intent.getStringExtra(PAPER_ID) ?: ""

        when(questionType) {
            FAST_REPORT_PARSE -> {
                ApiClient.QuestionApi.loadParse(paperId, {

                    // A null question list counts as empty, and an empty result closes the
                    // activity.
                    val questions = it.questions ?: arrayListOf()

                    if (questions.isEmpty()) {
                        finish()
                        return@loadParse
                    }

                    // Forces answer, explanation and options visible on every question before the
                    // list is handed over.
                    questions.forEach { question ->
                        question.isAnswerShown = true
                        question.isParseShown = true
                        question.isOptionsShown = true
                    }

                    setQuestionList(questions)

                    showAllQuestion()

                }, {

                    // On load failure a dialog is shown, and the activity finishes when the
                    // dialog's callback runs.
                    DialogHelper.show(this) {
                        finish()
                    }

                })
            }
            QUESTION_ERROR_PARSE -> {
                ApiClient.QuestionApi.loadParse(paperId, {

                    val questions = it.questions ?: arrayListOf()

                    if (questions.isEmpty()) {
                        finish()
                        return@loadParse
                    }

                    questions.forEach { question ->
                        question.isAnswerShown = true
                        question.isParseShown = true
                        question.isOptionsShown = true
                    }

                    setQuestionList(questions)

                    // With no wrong questions the full list stays loaded, a toast is shown, and no
                    // view mode is chosen.
                    if (!hasErrorQuestion()) {
                        Toast.makeText(this, R.string.label_empty_error_question_tip, Toast.LENGTH_SHORT).show()
                        return@loadParse
                    }

                    showErrorQuestion()

                    // Label and icon follow the same rule as the bottom parse button, so they
                    // match the mode showErrorQuestion set.
                    parseView?.text = getString(if (isShowAllQuestion()) R.string.label_view_question_answer_no else R.string.label_view_question_answer_all)

                    parseView?.setCompoundDrawablesWithIntrinsicBounds(0, if (isShowAllQuestion()) R.drawable.ic_view_error else R.drawable.ic_view_all, 0, 0)

                }, {

                    DialogHelper.show(this) {
                        finish()
                    }

                })
            }
            else -> {

                // No request is made here; the flags are set on whatever list the activity already
                // holds.
                questionList().forEach {
                    it.isAnswerShown = true
                    it.isParseShown = true
                    it.isOptionsShown = true
                }

                showAllQuestion()

            }
        }

    }

    override fun onUserAnswered(index: Int) {
        resetBottomView(index)
        // The parse button is hidden whenever no wrong question exists.
        parseView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    /**
     * These layouts provide the views looked up in onBottomLayoutCreated and
     * onToolbarLayoutCreated.
     */
    override fun getBottomLayoutResId() = R.layout.include_bottom_exercise_report_parse

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_chapter

}
