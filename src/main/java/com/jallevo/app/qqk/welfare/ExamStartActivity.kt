/*
 * Pre-exam start screen that reads the exam extras from its launching intent, shows how many
 * people have joined, and binds a timer view to the exam's end timestamp. Tapping the start image
 * runs a short on-screen countdown. When it finishes, it opens ExamActivity with the same id,
 * paper, type and end-time extras and closes this screen. onDestroy cancels the countdown so a
 * destroyed screen never launches the exam.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.exercise.ExamActivity
import com.jallevo.app.qqk.question.exercise.widget.ExerciseExamTimerView

class ExamStartActivity : BaseActivity() {
    private var examId = ""
    private var paperRelationId = ""
    private var joinNum = "0"
    private var examType = ""
    private var endTime = 0L

    /**
     * With 3500 ms and 1000 ms ticks, millisUntilFinished falls near 3500, 2500 and 1500, so
     * integer division shows 3, 2, 1 before onFinish.
     */
    private val countDownTimer = object : CountDownTimer(3500, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.fast_count).visibility = View.VISIBLE
                // INVISIBLE hides the start image but keeps its layout space.
                findViewById<ImageView>(R.id.fast_start).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.fast_count).text = "${millisUntilFinished / 1000}"
            }

            override fun onFinish() {
                val intent = Intent(this@ExamStartActivity, ExamActivity::class.java)
                intent.putExtra("ARG_EXAM_ID", examId)
                intent.putExtra("ARG_PAPER_ID", paperRelationId)
                intent.putExtra("ARG_EXAM_TYPE", examType)
                intent.putExtra("ARG_END_TIMESTAMP", endTime)
                startActivity(intent)
                finish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_start)
        // Callers must supply all four string extras, because a missing one throws at !! during
        // creation. The end timestamp alone defaults to 0.
        examId = intent.getStringExtra("ARG_EXAM_ID")!!
        paperRelationId = intent.getStringExtra("ARG_PAPER_ID")!!
        examType = intent.getStringExtra("ARG_EXAM_TYPE")!!
        joinNum = intent.getStringExtra(JOIN_NUM)!!
        endTime = intent.getLongExtra("ARG_END_TIMESTAMP", 0L)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.fast_start).setOnClickListener {
            countDownTimer.start()
        }
        findViewById<TextView>(R.id.fast_subtitle).text = "已有${joinNum}人在作答，速来pk"
        findViewById<ExerciseExamTimerView>(R.id.examtimer).apply {
            setEndTimeStamp(endTime)
            setOnTime {
                this@ExamStartActivity.findViewById<TextView>(R.id.cover_time).text = it
            }
            run()
        }
    }

    override fun onDestroy() {
        // Cancel first so a pending onFinish cannot start ExamActivity after this screen is gone.
        countDownTimer.cancel()
        super.onDestroy()
    }

    companion object {
        const val JOIN_NUM = "joinNum"
    }
}
