/*
 * Runs a chapter practice session. loadData reads the intent extras, asks the server for a resume
 * index, then fetches the questions one page of 300 at a time until totalPage is reached, and
 * opens the base question pager at unIndex - 1. The toolbar and bottom-bar views are captured in
 * the layout callbacks and refreshed through resetBottomView when the page changes, an answer is
 * given, or the parse or collect state is toggled. The share, parse, collect and correction
 * actions read the shared currentQuestionIndex and check it against questionList().size first.
 * finish submits any answer records with the elapsed seconds, then clears the questions.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.network.ExerciseAnswerModel
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.ExerciseQuestion
import com.jallevo.app.qqk.crypto.UnQuestionIndexResponse
import com.jallevo.app.qqk.crypto.QuestionShareSigner
import com.jallevo.app.qqk.question.CorrectionActivity

class ChapterActivity : ExerciseActivity(),
        AnswerCardFragment.Listener, ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        private const val TAG = "ChapterActivity"

        const val ARG_ID = "ARG_ID"
        const val ARG_TITLE = "ARG_TITLE"

        const val ARG_PARENT_TITLE = "ARG_PARENT_TITLE"

        const val ARG_TOTAL_COUNT = "ARG_TOTAL_COUNT"
        const val ARG_TYPE = "ARG_TYPE"
        /**
         * Result code set when the server reports no resume index, just before the activity
         * finishes.
         */
        const val RESULT_EMPTY = 160
        /**
         * Used to size the paged fetch: a total count of 650 gives 650 / 300 + 1 = 3 pages.
         */
        const val PageSize = 300
    }

    private var knowledgePoint: String = ""

    private val questionList = ArrayList<ExerciseQuestion>()

    /**
     * Set once the questions are loaded; finish subtracts it from endTime to get the seconds
     * spent.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * Resume position reported by the server; the pager opens at unIndex - 1, and a value below 1
     * ends the activity with RESULT_EMPTY.
     */
    private var unIndex: Int = 0

    private var totalPage = 0

    private var parseView: TextView? = null
    private var collectView: TextView? = null
    /**
     * Updated only by onQuestionPageChanged; actions compare it with questionList().size before
     * indexing, so an empty list makes them do nothing.
     */
    private var currentQuestionIndex: Int = 0
    private var toolbarTitleView: TextView? = null
    private var toolbarQuestionView: TextView? = null

    /**
     * Sent with every QuestionApi call in this activity.
     */
    private var type = "1"

    override fun getToolbarLayoutResId(): Int {
        return R.layout.include_toolbar_exercise_chapter
    }

    override fun getBottomLayoutResId(): Int {
        return R.layout.include_bottom_exercise_chapter
    }

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById<TextView>(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        toolbarQuestionView = view.findViewById<TextView>(R.id.toolbar_question)
        // Switches between the all-questions and error-only views, relabels the button for the new
        // mode, then jumps to the first page.
        toolbarQuestionView?.setOnClickListener {
            hasErrorQuestion()
            if (isShowAllQuestion()) {
                showErrorQuestion()
            } else {
                showAllQuestion()
            }
            toolbarQuestionView?.text = getString(if (isShowAllQuestion())
                R.string.label_view_question_answer_no
            else R.string.label_view_question_answer_all)
            firstQuestionPage()
        }
        view.findViewById<ImageView>(R.id.toolbar_more).setOnClickListener {
            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }
            val question = questionList()[currentQuestionIndex]
            val shareUrl = ExerciseActivity.shareUrl
            // Nothing is shared when no share URL is set; otherwise the query is dropped and the
            // question id and its signature from QuestionShareSigner are appended as path
            // segments.
            if (shareUrl != null) {
                val url = Uri.parse(shareUrl)
                        .buildUpon()
                        .clearQuery()
                        .appendPath(question.id)
                        .appendPath(QuestionShareSigner.signQuestionId(question.id))
                        .build()
                val message = question.title
                ShareListDialogFragment.newInstance(this, 6, url.toString(), "求助万能的朋友圈，谁知道这道题答案选什么？", message).show(supportFragmentManager, "ShareListDialogFragment")
            }
        }
    }

    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById<TextView>(R.id.bottom_parse)
        view.findViewById<TextView>(R.id.bottom_parse).setOnClickListener {
            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }
            val question = questionList()[currentQuestionIndex]
            // Unanswered questions with the parse hidden are marked incorrect and shown with the
            // parse; any other state is reset for a redo by clearing the answer, setting isCorrect
            // back to true and hiding the parse.
            if (!question.isAnswered && !question.isParseShown) {
                question.isCorrect = false
                question.isParseShown = true
            } else {
                question.userAnswer = ""
                question.isCorrect = true
                question.isParseShown = false
            }
            refreshQuestion()
            resetBottomView(currentQuestionIndex)
        }
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            AnswerCardFragment.newInstance().show(supportFragmentManager, "AnswerCardFragment")
        }
        collectView = view.findViewById<TextView>(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }
        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex >= questionList().size) {
                return@setOnClickListener
            }
            val question = questionList()[currentQuestionIndex]
            startActivity(Intent(this, CorrectionActivity::class.java).apply {
                putExtra("ARG_QUESTION_ID", question.id)
            })
        }
    }

    /**
     * Local state changes before the server call, and the callback is empty, so the bottom bar
     * updates at once whatever the server answers.
     */
    private fun toggleCollect() {
        if (currentQuestionIndex >= questionList().size) {
            return
        }
        val question = questionList()[currentQuestionIndex]
        if (question.isCollected) {
            question.cancelCollect()
            ApiClient.QuestionApi.cancelCollect(question.id) { }
        } else {
            question.collect()
            ApiClient.QuestionApi.collect(question.id) { }
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Index is zero-based, so the first of 20 questions shows as "1/20".
        val title = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.text = title
        resetBottomView(currentQuestionIndex)
    }

    override fun onShowAllQuestion() {
        // The view-mode toggle is shown only while at least one error question exists.
        toolbarQuestionView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    /**
     * The parse button offers a redo when the question was answered correctly or its parse is
     * open, and offers the parse otherwise; an answered but wrong question with the parse hidden
     * shows the light icon.
     */
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= questionList().size) {
            return
        }
        val question = questionList()[index]
        parseView?.setCompoundDrawablesWithIntrinsicBounds(0, when (question.isCorrect && question.isAnswered || question.isParseShown) {
            true -> R.drawable.ic_redo
            false -> R.drawable.ic_light
        }, 0, 0)
        parseView?.text = getString(when (question.isCorrect && question.isAnswered || question.isParseShown) {
            true -> R.string.label_redo_question
            false -> R.string.label_view_parse
        })

        collectView?.setCompoundDrawablesWithIntrinsicBounds(0, when (question.isCollected) {
            true -> R.drawable.ic_collect_check
            false -> R.drawable.ic_collect_normal
        }, 0, 0)
        collectView?.text = getString(when (question.isCollected) {
            true -> R.string.label_has_collected
            false -> R.string.label_collect
        })
    }

    override fun loadData() {
        val id = intent.getStringExtra(ARG_ID) ?: ""
        knowledgePoint = intent.getStringExtra(ARG_TITLE) ?: ""
        // Parsed with toInt below to work out totalPage.
        val totalCount = intent.getStringExtra(ARG_TOTAL_COUNT) ?: ""
        type = intent.getStringExtra(ARG_TYPE)
        // Titles go into ExerciseActivity's companion fields; the parent title falls back to the
        // app name when the extra is missing.
        ExerciseActivity.title = knowledgePoint
        ExerciseActivity.parentTitle = intent.getStringExtra(ARG_PARENT_TITLE) ?: getString(R.string.app_name)
        DialogHelper.setLoading(this, true, "正在加载试题..")

        totalPage = totalCount.toInt() / PageSize + 1

        // Questions are fetched only after the resume index arrives, starting from page 1.
        ApiClient.QuestionApi.loadUnIndex(type, id, { response: UnQuestionIndexResponse ->
            unIndex = response.index.toInt()
            if (unIndex - 1 >= 0) {
                getAllQuestion(id, 1)
            } else {
                DialogHelper.setLoading(this, false)
                setResult(RESULT_EMPTY)
                finish()
            }
        })
    }

    /**
     * Pages are requested one after another, each from the previous callback, so questionList
     * keeps server page order; any failure shows a dialog that finishes the activity.
     */
    private fun getAllQuestion(id: String, page: Int) {
        // The page counter is shared with the callback and advanced there before requesting the next page
        var currentPage = page
        ApiClient.QuestionApi.getExerciseQuestions(type, id, currentPage.toString(), { questions: ArrayList<ExerciseQuestion> ->
            questionList.addAll(questions)
            currentPage++
            if (currentPage <= totalPage) {
                getAllQuestion(id, currentPage)
            } else {
                // Runs once, after the last page has been appended.
                initQuestionData(questionList)
            }
        }, {
            DialogHelper.show(this, {
                finish()
            })
        })
    }

    /**
     * Blank knowledge points take the chapter title, and already-answered questions start as
     * correct. The pager then opens at unIndex - 1, so unIndex 5 shows the fifth question, and the
     * session timer starts.
     */
    private fun initQuestionData(list: java.util.ArrayList<ExerciseQuestion>) {
        DialogHelper.setLoading(this, false)
        for (it in list) {
            if (it.knowledgePoint.isNullOrBlank()) {
                it.knowledgePoint = knowledgePoint
            }
            it.isCorrect = it.isAnswered
            it.isInitialized = true
        }
        setQuestionList(list)
        showAllQuestion()
        showQuestionPage(unIndex - 1)
        startTime = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Builds a NewbieGuide labelled "ChapterActivity" with two pages, each highlighting
        // RectF(0, 0, 1, 1) and using its own guide layout.
        NewbieGuide.with(this)
                .setLabel("ChapterActivity")

                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0f, 0f, 1f, 1f))
                        .setLayoutRes(R.layout.guide_exercise_1))

                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0f, 0f, 1f, 1f))
                        .setLayoutRes(R.layout.guide_exercise_2))
                .show()
    }

    /**
     * Message 1 moves the pager to the page in arg1; onUserAnswered uses it to auto-advance.
     */
    private val handler = Handler() {
        when (it.what) {
            1 -> {
                showQuestionPage(it.arg1)
                true
            }
            else -> false
        }
    }

    override fun finish() {
        val answerList = java.util.ArrayList<ExerciseAnswerModel>()
        // Switches back to the all-questions view before reading questionList() for answer
        // records.
        showAllQuestion()
        for (i in questionList()) {
            val answerRecord = i.answerRecord
            if (answerRecord != null) {
                answerList.add(answerRecord)
            }
        }
        // Only questions with a non-null answerRecord are sent, and no request is made when there
        // are none; 95,400 ms elapsed is submitted as 95 seconds.
        if (answerList.isNotEmpty()) {
            endTime = System.currentTimeMillis()
            val time = (endTime - startTime) / 1000
            ApiClient.QuestionApi.submitAnswers(type, answerList, time.toInt()) { }
        }
        // Questions are cleared before the base finish closes the activity.
        clearAllQuestion()
        super.finish()
    }

    override fun onUserAnswered(index: Int) {
        val question = questionList()[index]
        // An answered question set to auto-advance moves to index + 1 after 500 ms through the
        // handler; otherwise the bottom bar and the error-view toggle are refreshed right away.
        if (question.isAnswered && question.isAutoNext) {
            handler.sendMessageDelayed(handler.obtainMessage(1, index + 1, 0), 500)
        } else {
            resetBottomView(index)
            toolbarQuestionView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
        }
    }

    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    /**
     * Called by the answer card to clear the user's answers through the base class.
     */
    override fun onClearAnswer() {
        clearUserAnswer()
    }

}
