/*
 * Runs a timed exam paper inside the shared exercise screen. It reads a paper id and time length
 * from the intent, loads the questions and sections, builds the answer card and then starts the
 * toolbar countdown. The timer's click handler shows the pause cover, so tapping it, pressing back
 * or leaving the page all pause the exam. When time runs out, answers are submitted. Submission
 * gathers each question's answerRecord, posts them with the elapsed seconds, then opens the report
 * screen and finishes this page.
 */
package com.jallevo.app.qqk.question.vip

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
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.network.ExerciseAnswerModel
import com.jallevo.app.qqk.question.exercise.AnswerCardExamFragment
import com.jallevo.app.qqk.question.exercise.ExerciseActivity
import com.jallevo.app.qqk.question.exercise.ExerciseQuestionFragment
import com.jallevo.app.qqk.question.exercise.widget.ExerciseExamTimerView
import com.jallevo.app.qqk.welfare.ExamReportActivity

class VipExamPageActivity : ExerciseActivity(), AnswerCardExamFragment.Listener, ExerciseQuestionFragment.OnQuestionFragmentChangedListener {
    private var toolbarTitleView: TextView? = null
    private var pauseView: ExerciseExamTimerView? = null
    private var coverTimeView: TextView? = null

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_exam

    override fun getCoverLayoutResId() = R.layout.include_cover_exam_pause
    override fun getBottomLayoutResId() = 0
    override fun onBottomLayoutCreated(rootView: View) {}

    override fun onToolbarLayoutCreated(rootView: View) {
        toolbarTitleView = rootView.findViewById(R.id.toolbar_title)
        pauseView = rootView.findViewById(R.id.toolbar_timer)
        pauseView?.let {
            it.setOnClickListener { showCover() }
            // When the countdown ends, submitAnswers runs directly, without the confirm dialog
            // used by the other submit paths.
            it.setOnTimeEnd { submitAnswers() }
            // Each tick's time text is copied onto the pause cover. Ticks arriving before the
            // cover layout exists are dropped because coverTimeView is still null.
            it.setOnTime { time -> coverTimeView?.text = time }
        }


        rootView.findViewById<ImageView>(R.id.toolbar_answer_card).setOnClickListener {
            AnswerCardExamFragment.show(supportFragmentManager)
        }
    }

    override fun onCoverLayoutCreated(rootView: View) {
        rootView.findViewById<TextView>(R.id.cover_continue).setOnClickListener {
            hideCover()
        }
        rootView.findViewById<TextView>(R.id.cover_submit).setOnClickListener {
            // Submitting from the pause cover asks for confirmation first.
            DialogHelper.LoadingDialogHelper.showSubmitDialog(this@VipExamPageActivity) { submitAnswers() }
        }
        coverTimeView = rootView.findViewById(R.id.cover_time)

    }

    override fun isShowParse(): Boolean {
        return false
    }

    override fun onQuestionEnd() {
        DialogHelper.LoadingDialogHelper.showSubmitDialog(this) { submitAnswers() }
    }

    override fun onQuestionPageChanged(curIndex: Int) {
        currentQuestionIndex = curIndex
        // The title shows a 1-based position, e.g. index 4 of 20 questions reads "5/20".
        toolbarTitleView?.text = "${curIndex + 1}/${getQuestionCount()}"
    }

    private var paperId: String = ""

    private val answerList = arrayListOf<ExerciseAnswerModel>()

    override fun loadData() {
        paperId = intent.getStringExtra(PAPER_ID)
        // timeLength is in minutes (it is multiplied by 60 for the timer), and it keeps its 9000
        // default when the extra is absent.
        timeLength = intent.getLongExtra(EXAM_LENGTH, timeLength)
        // An empty id shows an error toast and closes the page before any request is made.
        if (paperId.isEmpty()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        DialogHelper.setLoading(this, true, "正在加载试题..")
        ApiClient.QuestionApi.loadExamPaper(paperId, { response ->
            var list = response.questions ?: arrayListOf()
            if (list.isEmpty()) {
                DialogHelper.setLoading(this, false)
                finish()
            } else {
                // Every loaded question is reset to unanswered and editable, with its parse
                // hidden, so no earlier answer is shown.
                for (question in list) {
                    question.isAnswered = false
                    question.isParseShown = false
                    question.userAnswer = ""
                    question.isEditable = true
                }

                // The answer card is a flat list with a header entry for each section, followed by
                // one entry per question labelled 1-based and carrying its 0-based index.
                // Numbering continues across sections. Sections of 2 and 3 questions give: header,
                // 1, 2, header, 3, 4, 5, with indexes 0 to 4. Without sections the card stays
                // empty.
                answerCardList.clear()
                var questionIndex = 0
                val sections = response.sections ?: arrayListOf()
                if (sections.isNotEmpty()) {
                    for (section in sections) {
                        answerCardList.add(AnswerCardExamFragment.AnswerCard(true, section.title
                                ?: ""))
                        val curQuestionCount = section.questionCount
                        repeat(curQuestionCount, {
                            answerCardList.add(AnswerCardExamFragment.AnswerCard(false, (questionIndex + 1).toString(), questionIndex))
                            questionIndex += 1
                        })
                    }
                }
                DialogHelper.setLoading(this, false)
                setQuestionList(list)
                showAllQuestion()
                // startTime is set only once questions are shown, so the reported duration leaves
                // out loading but counts any paused time.
                startTime = System.currentTimeMillis()
                pauseView?.let {
                    // Minutes become seconds, e.g. 90 gives 5400.
                    it.setTotalSeconds(timeLength * 60)
                    it.run()
                }

            }
        }, {
            DialogHelper.setLoading(this@VipExamPageActivity, false)
            // On a load failure the loading dialog is hidden and an error dialog is shown, whose
            // callback finishes the page.
            DialogHelper.show(this) {
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The guide is requested on every resume. The label identifies it to the guide library.
        NewbieGuide.with(this)
                .setLabel("VipExamPageActivity")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0f, 0f, 1f, 1f))
                        .setLayoutRes(R.layout.guide_exam))
                .show()
    }

    override fun onPause() {
        super.onPause()
        // Going to the background pauses the exam through the timer's click handler. This is
        // skipped while finishing, so closing after submit does not show the cover.
        if (!isFinishing) {
            pauseView?.callOnClick()
        }
    }


    // The back key pauses the exam instead of leaving the page
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                pauseView?.callOnClick()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var timeLength = 9000L
    /**
     * The handler runs on the thread that builds the activity. A MSG_NEXT_QUESTION message carries
     * the answered index in arg1 and opens the page after it.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_NEXT_QUESTION -> {
                showQuestionPage(msg.arg1 + 1)
                true
            }
            else -> false
        }
    })

    private var startTime: Long = 0

    private var currentQuestionIndex = 0

    private val answerCardList = arrayListOf<AnswerCardExamFragment.AnswerCard>()

    override fun getAnswerCardList(): ArrayList<AnswerCardExamFragment.AnswerCard> {
        return answerCardList
    }


    override fun onAnswerCardClicked(questionIndex: Int) {
        showQuestionPage(questionIndex)
    }

    override fun onSubmitPaper() {
        DialogHelper.LoadingDialogHelper.showSubmitDialog(this@VipExamPageActivity) { submitAnswers() }
    }

    override fun onUserAnswered(index: Int) {
        // Each answer queues one advance to the next page 500 ms later.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_NEXT_QUESTION, index, 0), 500)
    }

    private fun submitAnswers() {
        // answerList is rebuilt on every submit attempt, so retrying after a failed request does
        // not send duplicate records.
        if (answerList.size != 0) {
            answerList.clear()
        }

        var unDoneCount = 0
        for (question in questionList()) {
            // Questions without an answerRecord are left out. Records with an empty answer are
            // still sent but counted as not done.
            question.answerRecord?.let {
                answerList.add(it)
                if (it.answer.isEmpty()) {
                    unDoneCount += 1
                }
            }
        }

        // Submission is blocked only when the undone count equals the question count, e.g. 10
        // questions that all have empty records.
        if (unDoneCount == questionList().size) {
            AppUtils.showToast("您还未作答！", this)
            return
        }

        if (answerList.isNotEmpty()) {
            // Elapsed whole seconds since the exam started, e.g. 125400 ms gives 125.
            val duration = (System.currentTimeMillis() - startTime) / 1000
            DialogHelper.setLoading(this@VipExamPageActivity, true, "正在交卷")
            ApiClient.QuestionApi.submitExamAnswer(answerList, paperId, duration.toInt(), {
                DialogHelper.setLoading(this@VipExamPageActivity, false)
                val intent = Intent(this@VipExamPageActivity, ExamReportActivity::class.java).apply {
                    putExtra("paper_relation_id", paperId)
                    putExtra(ExamReportActivity.REPORT_TYPE, ExamReportActivity.EXAM_VIP)
                    // This key has the same value as EXAM_LENGTH.
                    putExtra("EXAM_LENTH", timeLength)
                }
                startActivity(intent)
                finish()
            }, { _, _ ->
                Toast.makeText(this@VipExamPageActivity, "提交失败，请重试", Toast.LENGTH_SHORT).show()
                DialogHelper.setLoading(this@VipExamPageActivity, false)
            }, {
                Toast.makeText(this@VipExamPageActivity, "网络错误，请重试", Toast.LENGTH_SHORT).show()
                DialogHelper.setLoading(this@VipExamPageActivity, false)
            })
        } else finish()
    }


    companion object {
        const val PAPER_ID = "PAPER_ID"
        /**
         * The key's value is spelled "EXAM_LENTH". Callers and the report extra must use this
         * exact string.
         */
        const val EXAM_LENGTH = "EXAM_LENTH"
        const val MSG_NEXT_QUESTION = 1
        const val TAG = "VipExamPageActivity"
    }
}
