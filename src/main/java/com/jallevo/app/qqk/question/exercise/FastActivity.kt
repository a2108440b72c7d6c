/*
 * A timed quiz screen: it loads questions from the API and shows them one page at a time with
 * scrolling disabled, while a toolbar progress bar counts down each question. Handler messages
 * drive the flow: MSG_TIMER messages advance the bar, and MSG_NEXT_QUESTION messages change the
 * page and restart the timer. A MSG_NEXT_QUESTION is sent either when the bar fills or 500 ms
 * after an answer. Pausing removes pending messages and shows a cover whose buttons continue, exit
 * or restart. finish submits any answer records with the elapsed seconds before closing.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.exercise.widget.ExerciseStepView

class FastActivity : ExerciseActivity(), ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        /**
         * Set as the activity result when the loaded question list is empty, just before the
         * screen closes.
         */
        const val RESULT_EMPTY = 0xa0
        /**
         * Passed as the completion callback of submitFastAnswers.
         */
        private val trackFastEvent = {
            ApiClient.AppApi.track("fast", {})
        }
        private const val MSG_NEXT_QUESTION = 1
        private const val MSG_TIMER = 2
    }

    private var currentQuestionIndex = 0
    private var toolbarTitleView: TextView? = null
    private var toolbarStepView: ExerciseStepView? = null
    private var toolbarTimerView: SeekBar? = null

    /**
     * These hold the values from the last tick, so continueTimer can resume the bar where pausing
     * left it.
     */
    private var timerMaxProgress = 0
    private var timerCurrentProgress = 0
    private var pauseView: View? = null

    /**
     * Set when questions load and on restart; finish measures the time spent from this value.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    private val handler = Handler(Handler.Callback { msg: Message ->
        when (msg.what) {
            MSG_TIMER -> {
                onTimer(msg.arg1, msg.arg2)
                return@Callback true
            }
            MSG_NEXT_QUESTION -> {
                // arg1 carries the index that was current when the message was sent, so the page
                // after that one is shown.
                showQuestionPage(msg.arg1 + 1)
                resetTimer()
                return@Callback true
            }
        }
        return@Callback false
    })

    private fun startTimer() {
        // The first tick comes after 50 ms with progress 0 and max 8 * 50 = 400. At one step per
        // 100 ms, a full bar takes about 40 seconds.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMER, 0, 8 * 50), 50)
    }

    /**
     * Both message kinds are removed, so neither the bar nor a pending advance after an answer
     * fires while paused.
     */
    private fun pauseTimer() {
        handler.removeMessages(MSG_TIMER)
        handler.removeMessages(MSG_NEXT_QUESTION)
    }

    private fun continueTimer() {
        handler.sendMessageDelayed(
            handler.obtainMessage(MSG_TIMER, timerCurrentProgress, timerMaxProgress),
            50
        )
    }

    private fun resetTimer() {
        // Pending ticks are removed first so that two tick chains never run at once.
        handler.removeMessages(MSG_TIMER)
        startTimer()
    }

    // Advances the timer bar one step at a time; when it is full, moves on to the next question.
    private fun onTimer(currentProgress: Int, maxProgress: Int) {
        // Ticks still queued after finishing are ignored.
        if (isFinishing) {
            return
        }
        timerCurrentProgress = currentProgress
        timerMaxProgress = maxProgress

        toolbarTimerView?.apply {
            max = maxProgress
            progress = currentProgress
        }
        // For example, a tick at progress 399 schedules 400. At 400, which equals max, the advance
        // is sent at once with the current index.
        if (currentProgress < maxProgress) {
            handler.sendMessageDelayed(
                handler.obtainMessage(
                    MSG_TIMER,
                    currentProgress + 1,
                    maxProgress
                ), 100
            )
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_NEXT_QUESTION, currentQuestionIndex, 0))
        }
    }

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_count)
        pauseView = view.findViewById<ImageView>(R.id.toolbar_pause)
            ?.also {
                it.setOnClickListener {
                    pauseTimer()
                    showCover()
                }
            }
        toolbarStepView = view.findViewById<ExerciseStepView>(R.id.toolbar_step)?.also {
            it.setStep(0)
        }
        toolbarTimerView = view.findViewById(R.id.toolbar_timer)
        startTimer()
    }

    override fun onQuestionEnd() {
        // Pausing first stops queued messages from changing pages once the report screen opens.
        pauseTimer()
        startActivity(Intent(this, FastReportActivity::class.java))
        finish()
    }

    override fun isCanScrollQuestion(): Boolean {
        return false
    }

    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        toolbarTitleView?.apply {
            // Shows how many questions remain: with 10 questions on index 3, it shows 7.
            text = (getQuestionCount() - currentQuestionIndex).toString()
        }
    }

    override fun getCoverLayoutResId(): Int = R.layout.include_cover_question_pause

    override fun isShowParse(): Boolean = false

    override fun onCoverLayoutCreated(view: View) {
        view.findViewById<View>(R.id.cover_continue).setOnClickListener {
            hideCover()
            continueTimer()
        }

        view.findViewById<View>(R.id.cover_exit).setOnClickListener { finish() }
        view.findViewById<View>(R.id.cover_restart).setOnClickListener {
            clearUserAnswer()
            firstQuestionPage()
            resetTimer()
            // Resetting the start time leaves the time before the restart out of the submitted
            // cost.
            startTime = System.currentTimeMillis()
            hideCover()
        }
    }

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar_exercise_fast

    override fun onBottomLayoutCreated(view: View) {}

    override fun getBottomLayoutResId(): Int = 0

    override fun loadData() {
        ApiClient.QuestionApi.loadFastQuestions(
            {
                if (it.isEmpty()) {
                    setResult(RESULT_EMPTY)
                    finish()
                } else {
                    // Every loaded question starts as unanswered.
                    it.forEach { it.setAnswered(false) }
                    setQuestionList(it)
                    showAllQuestion()
                    startTime = System.currentTimeMillis()
                    resetTimer()
                }
            },
            {
                DialogHelper.show(this, { finish() })
            }
        )
    }

    override fun onPause() {
        super.onPause()
        if (!isFinishing) {
            // Pressing the pause button in code pauses the timer and shows the cover when the
            // screen goes to the background; this is skipped while the activity is finishing.
            pauseView?.apply { callOnClick() }
        }
    }

    override fun finish() {
        // Only questions with an answer record are sent, and nothing is sent if there are none.
        // costSeconds uses integer division, so 61500 ms becomes 61.
        questionList()
            .mapNotNull { it.answerRecord }
            .takeIf { it.isNotEmpty() }
            ?.apply {
                endTime = System.currentTimeMillis()
                val costSeconds = ((endTime - startTime) / 1000).toInt()
                ApiClient.QuestionApi.submitFastAnswers(this, costSeconds, trackFastEvent)
            }
        super.finish()
    }

    override fun onUserAnswered(index: Int) {
        toolbarStepView?.apply {
            // The step view counts questions that are both answered and correct.
            setStep(questionList().count { if (it.isAnswered()) it.isCorrect() else false })
        }
        // The page advances half a second after an answer; the handler then restarts the timer.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_NEXT_QUESTION, index, 0), 500)
    }
}
