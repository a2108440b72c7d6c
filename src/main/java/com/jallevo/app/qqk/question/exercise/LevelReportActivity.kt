/*
 * Fills the toolbar with the level number, then shows the sunshine count and the right-answer
 * count. All of these are read once, at creation, from ExerciseActivity's shared state.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity

/** 一关的结果：第几关、得到的阳光数（答对 9、12、15 题各得一个）与答对的题数 */
class LevelReportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_report)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.format_level_sort, ExerciseActivity.levelSort)
        // levelPoint already returns display text, so no count is recomputed here.
        findViewById<TextView>(R.id.report_points).text = ExerciseActivity.levelPoint()
        findViewById<TextView>(R.id.report_right).text =
            getString(R.string.format_report_right, ExerciseActivity.questionCountRight())
    }
}
