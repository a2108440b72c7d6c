/*
 * Runs a timed exam on top of ExerciseActivity. loadData checks the intent extras, fetches the
 * paper, builds a sectioned answer card and starts the toolbar countdown toward the given end
 * timestamp. Answering a question moves to the next page after half a second through a Handler.
 * Pausing, back presses and leaving the screen all open a cover layout. Every submit route,
 * including the timer running out, goes through the overridden finish(), which gathers the answer
 * records and submits them with the elapsed seconds. Failures re-enter finish() until a retry
 * limit, after which the answers can be parked in UserManager.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.graphics.RectF
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.network.ExerciseAnswerModel
import com.jallevo.app.qqk.question.exercise.widget.ExerciseExamTimerView
import com.jallevo.app.qqk.question.exercise.widget.ExerciseStepView
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamReportActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity

class ExamActivity : ExerciseActivity(),
        AnswerCardExamFragment.Listener,
        ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        const val TYPE_EXAM_NORMAL = "1"
        const val TYPE_EXAM_EX = "2"

        const val EXTRA_PAPER_ID = "ARG_PAPER_ID"
        const val EXTRA_EXAM_ID = "ARG_EXAM_ID"
        const val EXTRA_EXAM_TYPE = "ARG_EXAM_TYPE"
        const val EXTRA_END_TIMESTAMP = "ARG_END_TIMESTAMP"

        // Result code set when the loaded paper contains no questions
        const val RESULT_EMPTY = 160

        private const val TAG = "ExamActivity"

        /**
         * Message code for the delayed page advance; arg1 carries the position that was just
         * answered.
         */
        private const val MSG_NEXT_QUESTION = 1
    }

    /**
     * startTime is set once the paper is shown and endTime at each submit attempt; their
     * difference in milliseconds is turned into whole seconds, e.g. 125400 ms gives 125.
     */
    private var startTime: Long = 0L
    private var endTime: Long = 0L
    /**
     * Counts automatic resubmissions in retrySubmit and is never reset, so once it reaches 3 every
     * later failure goes to the confirm dialog.
     */
    private var submitNum = 0

    private var currentQuestionIndex = 0

    private var pauseView:ExerciseExamTimerView? = null

    private var coverTimeView: TextView? = null

    private var toolbarTitleView: TextView? = null

    private var toolbarStepView: ExerciseStepView? = null

    private var examId = ""

    private var paperId = ""

    /**
     * Rebuilt from the question answer records on every finish() call, so retries always send the
     * current answers.
     */
    private val answerList = ArrayList<ExerciseAnswerModel>()

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        pauseView = view.findViewById(R.id.toolbar_timer)
        // A click on the timer opens the pause cover, expiry runs the submitting finish(), and
        // each tick is mirrored onto the cover's time text once that view exists.
        pauseView?.run {
            setOnClickListener { showCover() }
            setOnTimeEnd { finish() }
            setOnTime { showTime -> coverTimeView?.run { text = showTime } }
        }

        view.findViewById<ImageView>(R.id.toolbar_answer_card).setOnClickListener { AnswerCardExamFragment.show(supportFragmentManager) }
    }

    override fun onCoverLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.cover_continue).setOnClickListener { hideCover() }
        view.findViewById<TextView>(R.id.cover_submit).setOnClickListener { DialogHelper.LoadingDialogHelper.showSubmitDialog(this) { finish() } }
        coverTimeView = view.findViewById(R.id.cover_time)
    }

    override fun onBottomLayoutCreated(view: View) {
    }

    override fun onQuestionEnd() {
        DialogHelper.LoadingDialogHelper.showSubmitDialog(this) { finish() }
    }


    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Zero-based page index to a one-based counter, e.g. index 0 of 20 questions shows "1/20".
        val title = "${index + 1}/${getQuestionCount()}"
        toolbarTitleView?.run { text = title }
    }

    override fun loadData() {
        examId = intent.getStringExtra(EXTRA_EXAM_ID) ?: ""
        paperId = intent.getStringExtra(EXTRA_PAPER_ID) ?: ""
        val type = intent.getStringExtra(EXTRA_EXAM_TYPE) ?: ""
        val endTimeStamp = intent.getLongExtra(EXTRA_END_TIMESTAMP, 0)

        // getLongExtra returns 0 when the end timestamp is missing, so a zero value is rejected
        // the same way as a blank id or type.
        if (examId.isBlank() || paperId.isBlank() || type.isBlank() || endTimeStamp == 0L) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        ApiClient.QuestionApi.getExamPaper(examId, paperId, type, { paper ->
            val questions = paper.questions ?: ArrayList()

            // An empty paper closes the screen with RESULT_EMPTY instead of showing a blank exam.
            if (questions.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
                return@getExamPaper
            }

            questions.forEach {
                it.isAnswerShown = false
                it.isParseShown = false
                it.isExamMode = true
            }

            // Builds one header entry per section followed by numbered entries. qIndex runs across
            // sections, so sections of 2 and 3 questions give header, "1"(0), "2"(1), header,
            // "3"(2), "4"(3), "5"(4). With no sections the card stays empty.
            answerCardList.clear()
            val sections = paper.sections ?: ArrayList()
            if (!sections.isEmpty()) {
                var qIndex = 0
                for (section in sections) {
                    answerCardList.add(AnswerCardExamFragment.AnswerCard(true, section.title
                            ?: ""))
                    for (i in 0 until section.questionCount) {
                        answerCardList.add(AnswerCardExamFragment.AnswerCard(false, "${++qIndex}", qIndex - 1))
                    }
                }
            }

            setQuestionList(questions)
            showAllQuestion()

            // Timing starts only after the questions are on screen, so load time is not counted in
            // the submitted duration.
            startTime = System.currentTimeMillis()
            pauseView?.run {
                setEndTimeStamp(endTimeStamp)
                run()
            }
        }, {
            DialogHelper.show(this) { finish() }
        })
    }

    override fun onResume() {
        super.onResume()
        NewbieGuide.with(this).setLabel(TAG)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0f, 0f, 1f, 1f))
                        .setLayoutRes(R.layout.guide_exam))
                .show()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen without finishing simulates a timer click, so the exam is paused
        // behind the cover.
        if (!isFinishing) {
            pauseView?.run { callOnClick() }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // Back never leaves directly; it opens the pause cover and consumes the event.
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        pauseView?.run { callOnClick() }
                        return true
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Collects every existing answer record and counts those with an empty answer. If every
     * question has an empty record, it shows a "not answered yet" toast and stays open. If there
     * are records, it submits them; otherwise it closes normally.
     */
    override fun finish() {
        if (answerList.size != 0) {
            answerList.clear()
        }
        var count = 0
        for (quest in questionList()) {
            quest.answerRecord?.run {
                answerList.add(this)
                if (this.answer.isEmpty()) {
                    count++
                }
            }
        }
        // e.g. 10 questions that each hold an empty record make count 10, so nothing is submitted
        // and the activity is not closed.
        if (getQuestionCount() > 0 && count == questionList().size) {
            AppUtils.showToast("您还未作答！", this)
            return
        }
        if (getQuestionCount() > 0 && answerList.isNotEmpty()) {
            endTime = System.currentTimeMillis()
            val times = (endTime - startTime) / 1000
            DialogHelper.setLoading(this, true, "正在交卷")
            // Success hides the loading dialog, opens the report for this paper and then really
            // closes. Both failure callbacks hide the loading dialog and hand over to retrySubmit.
            ApiClient.QuestionApi.submitExamAnswer(answerList, paperId, times.toInt(),
                    {
                        DialogHelper.setLoading(this, false)
                        startActivity(Intent(this, ExamReportActivity::class.java).putExtra("paper_relation_id", paperId))
                        super.finish()
                    },
                    { _, _ ->
                        Toast.makeText(this, "网络错误，正在重试", Toast.LENGTH_SHORT).show()
                        DialogHelper.setLoading(this, false)
                        retrySubmit()
                    },
                    {
                        DialogHelper.setLoading(this, false)
                        Toast.makeText(this, "网络错误，正在重试", Toast.LENGTH_SHORT).show()
                        retrySubmit()
                    })
        } else {
            super.finish()
        }
    }


    // Retries the submission up to three times, then lets the user retry or keep the answers for later
    private fun retrySubmit() {
        // finish() runs before submitNum is raised, so the attempts are made while submitNum is 0,
        // 1 and 2. In the dialog, confirming submits again. Cancelling stores the answers, the
        // paper id, the elapsed seconds and the current time in UserManager, then opens the
        // sign-up screen with examId.
        if (submitNum < 3) {
            finish()
            submitNum++
        } else {
            DialogHelper.showConfirmDialog(this, "交卷失败", "是否再次提交", "交卷", "取消", {
                finish()
            }, {
                UserManager.setExamAnswerList(answerList)
                UserManager.setPaperID(paperId)
                UserManager.setUserAnswerTime(((endTime - startTime) / 1000).toInt())
                UserManager.setUserAnswerTimeStamp(System.currentTimeMillis())
                startActivity(Intent(this, ExamSignUpActivity::class.java).putExtra("examId", examId))
                super.finish()
            })
        }
    }

    /**
     * Progress counts questions that are both answered and completed. The page advance is deferred
     * 500 ms through the handler rather than done immediately.
     */
    override fun onUserAnswered(position: Int) {
        var progress = 0
        for (question in questionList()) {
            if (question.isAnswered && question.isCompleted) {
                ++progress
            }
        }
        toolbarStepView?.run { setStep(progress) }

        handler.sendMessageDelayed(
                handler.obtainMessage(MSG_NEXT_QUESTION, position, 0),
                500)
    }

    /**
     * Handles only MSG_NEXT_QUESTION by showing the page after the answered one, e.g. answering
     * position 4 opens page 5. Other messages return false so they are not treated as handled.
     */
    private val handler = Handler(Handler.Callback {
        when (it.what) {
            MSG_NEXT_QUESTION -> {
                showQuestionPage(it.arg1 + 1)
                true
            }
            else -> false
        }
    })

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_exam

    override fun getBottomLayoutResId() = 0

    override fun getCoverLayoutResId() = R.layout.include_cover_exam_pause

    override fun isShowParse() = false

    /**
     * Returns the list that loadData fills from the paper sections.
     */
    override fun getAnswerCardList() = answerCardList

    private val answerCardList = ArrayList<AnswerCardExamFragment.AnswerCard>()
    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    /**
     * The answer card's submit action uses the same confirmation dialog as the cover and the last
     * question, all ending in finish().
     */
    override fun onSubmitPaper() {
        DialogHelper.LoadingDialogHelper.showSubmitDialog(this) { finish() }
    }
}
