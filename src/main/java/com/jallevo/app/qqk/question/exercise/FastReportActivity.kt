/*
 * Reads the counts from ExerciseActivity's shared state and shows the score along with the right,
 * wrong and empty counts. A button opens ReportParseActivity.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity

/** 快速估分的结果：得分（答对的百分比）与答对、答错、未答的题数；可看解析 */
class FastReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_report)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        val right = ExerciseActivity.questionCountRight().toInt()
        val total = ExerciseActivity.getCurrentQuestionList().size
        // An integer percentage, rounded down. An empty list gives 0 instead of dividing by zero.
        // For example, 7 right out of 9 gives 700 / 9 = 77.
        findViewById<TextView>(R.id.report_score).text = (if (total == 0) 0 else right * 100 / total).toString()
        findViewById<TextView>(R.id.report_right).text = getString(R.string.format_report_right, right.toString())
        findViewById<TextView>(R.id.report_wrong).text =
            getString(R.string.format_report_wrong, ExerciseActivity.questionCountWrong())
        findViewById<TextView>(R.id.report_empty).text =
            getString(R.string.format_report_empty, ExerciseActivity.questionCountEmpty())
        findViewById<TextView>(R.id.report_parse).setOnClickListener {
            startActivity(Intent(this, ReportParseActivity::class.java))
        }
    }
}
