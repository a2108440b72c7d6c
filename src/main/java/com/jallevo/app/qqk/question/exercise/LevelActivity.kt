/*
 * Runs a timed exercise for one level: it loads the level's questions by id, shows them one page
 * at a time and drives a per-question countdown through a Handler. MSG_TIMER messages carry the
 * current and maximum progress and step a SeekBar toward the maximum. Reaching it, or answering a
 * question, posts MSG_NEXT_QUESTION, which shows the following page and restarts the timer.
 * Pausing drops pending timer messages and shows a cover, and continuing resumes from the saved
 * progress. On finish, answer records are saved with the seconds elapsed since loading succeeded.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.exercise.widget.ExerciseStepView

class LevelActivity : ExerciseActivity(), ExerciseQuestionFragment.OnQuestionFragmentChangedListener {
    companion object {
        /**
         * Returned as the activity result when the level loads with no questions.
         */
        const val RESULT_EMPTY = 160

        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_ID = "ARG_ID"

        private const val MSG_TIMER = 2
        private const val MSG_NEXT_QUESTION = 1
    }

    private var startTime: Long = 0
    private var endTime: Long = 0
    private var pauseView: View? = null
    private var currentQuestionIndex: Int = 0
    private var timerCurrentProgress: Int = 0
    private var timerMaxProgress: Int = 0
    private var toolbarTitleView: TextView? = null
    private var toolbarStepView: ExerciseStepView? = null
    private var toolbarTimerView: SeekBar? = null
    private var levelId: String = ""

    /**
     * For MSG_TIMER, arg1 and arg2 are the current and maximum progress. For MSG_NEXT_QUESTION,
     * arg1 is the index of the page being left, so the page shown is arg1 + 1. Returning false for
     * other codes leaves them unhandled.
     */
    private val handler = Handler { msg ->
        when (msg.what) {
            MSG_TIMER -> {
                onTimer(msg.arg1, msg.arg2)
            }
            MSG_NEXT_QUESTION -> {
                showQuestionPage(msg.arg1 + 1)
                resetTimer()
            }
            else -> {
                return@Handler false
            }
        }
        return@Handler true
    }

    override fun getBottomLayoutResId()
            = 0

    override fun getCoverLayoutResId()
            = R.layout.include_cover_question_pause

    override fun getToolbarLayoutResId()
            = R.layout.include_toolbar_exercise_fast

    override fun isCanScrollQuestion()
            = false

    override fun isShowParse()
            = false

    private fun startTimer() {
        // Starts each question at 0 of 400 ticks; at 100 ms per tick in onTimer, a full countdown
        // takes about 40 seconds.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, 0, 400), 50)
    }

    private fun pauseTimer() {
        handler.removeMessages(MSG_TIMER)
    }

    private fun continueTimer() {
        // Resumes from the progress stored by the last onTimer call rather than from zero.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, timerCurrentProgress, timerMaxProgress), 50)
    }

    private fun resetTimer() {
        // Removing pending ticks first keeps a single tick chain, otherwise two chains would
        // advance the bar twice as fast.
        handler.removeMessages(MSG_TIMER)
        startTimer()
    }

    private fun onTimer(currentProgress: Int, maxProgress: Int) {
        if (isFinishing)
            return

        timerCurrentProgress = currentProgress
        timerMaxProgress = maxProgress

        toolbarTimerView?.let {
            it.max = maxProgress
            it.progress = currentProgress
        }

        // For example, progress 399 schedules 400 after 100 ms; at 400 no further tick is queued
        // and the page advances from currentQuestionIndex instead.
        if (currentProgress < maxProgress) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, currentProgress + 1, maxProgress), 100)
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_NEXT_QUESTION, currentQuestionIndex, 0))
        }
    }

    override fun onToolbarLayoutCreated(view: View) {
        // 显示一个倒计时

        toolbarTitleView = view.findViewById(R.id.toolbar_count)

        pauseView = view.findViewById<ImageView>(R.id.toolbar_pause)
        // Stopping the ticks before showing the cover freezes the bar at the progress saved in
        // timerCurrentProgress.
        pauseView?.setOnClickListener {
            pauseTimer()
            showCover()
        }

        toolbarStepView = view.findViewById(R.id.toolbar_step)
        toolbarStepView?.setStepDoneImageResId(R.drawable.ic_question_done_sunbeam)
        toolbarStepView?.setStep(0)

        toolbarTimerView = view.findViewById(R.id.toolbar_timer)
    }

    override fun onCoverLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.cover_continue).setOnClickListener {
            hideCover()
            continueTimer()
        }

        view.findViewById<TextView>(R.id.cover_exit).setOnClickListener {
            finish()
        }

        view.findViewById<TextView>(R.id.cover_restart).setOnClickListener {
            // Clears answers and returns to the first page before restarting the countdown from
            // zero.
            clearUserAnswer()
            firstQuestionPage()
            resetTimer()
            hideCover()
        }
    }

    override fun onBottomLayoutCreated(view: View) {

    }

    override fun onQuestionEnd() {
        // Stops the countdown so no queued tick fires while the report activity starts.
        pauseTimer()
        startActivity(Intent(this, LevelReportActivity::class.java))
        finish()
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        // Shows questions remaining, e.g. 10 questions at index 3 displays 7.
        toolbarTitleView?.text = (getQuestionCount() - currentQuestionIndex).toString()
    }

    override fun loadData() {
        ExerciseActivity.title = intent.getStringExtra(ARG_TITLE) ?: ""
        parentTitle = intent.getStringExtra(ARG_TITLE) ?: ""

        levelId = intent.getStringExtra(ARG_ID) ?: ""

        if (levelId.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Replaces the title-based parentTitle with the level id.
        parentTitle = levelId

        ApiClient.QuestionApi.loadQuestions(levelId, {
            if (it.isEmpty()) {
                setResult(RESULT_EMPTY)
                finish()
                return@loadQuestions
            }

            // Explanations stay hidden in this timed mode.
            it.forEach { q -> q.isParseShown = false }
            setQuestionList(it)
            showAllQuestion()

            startTimer()

            // Set only on a successful load; finish measures elapsed time from here.
            startTime = System.currentTimeMillis()
        }, {
            if (!isFinishing && !isDestroyed)
                DialogHelper.show(this) {
                    finish()
                }
        })
    }

    override fun onPause() {
        super.onPause()

        if (!isFinishing)
            // Reuses the pause button's handler so leaving the screen stops the timer and shows
            // the cover; skipped while finishing.
            pauseView?.callOnClick()
    }

    override fun finish() {
        // Only questions with an answer record are saved, and nothing is sent when there are none.
        val records = getCurrentQuestionList().mapNotNull { q ->
            q.answerRecord
        }

        if (records.isNotEmpty()) {
            endTime = System.currentTimeMillis()

            // Whole seconds, truncated: 12,900 ms gives 12.
            val time = ((endTime - startTime) / 1000).toInt()

            ApiClient.QuestionApi.saveAnswers(records, levelId, time) {}
        }

        super.finish()
    }

    override fun onUserAnswered(index: Int) {
        // The step view shows the number of correct answers, not the number answered.
        val rightCount = getCurrentQuestionList().count { q ->
            q.isAnswered && q.isCorrect
        }

        toolbarStepView?.setStep(rightCount)

        // The 500 ms delay lets the answer stay visible before the next page is shown and the
        // timer restarts.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_NEXT_QUESTION, index, 0), 500)
    }
}
