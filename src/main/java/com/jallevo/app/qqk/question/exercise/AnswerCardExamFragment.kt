/*
 * Shows the exam answer card as a dialog. The host activity, cast to Listener, supplies the cells,
 * and each cell becomes a TextView in one grid. Section titles span a whole row. Question cells
 * take their colour from the answered flag of the matching entry in
 * ExerciseActivity.questionList(), and tapping one jumps to that question. The submit button
 * closes the dialog and hands submission to the activity.
 */
package com.jallevo.app.qqk.question.exercise

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.jallevo.app.qqk.R

/**
 * 考试的答题卡：试卷各部分的标题与其下的题号（答过的绿、没答的灰），点题号跳到那道题；可交卷。
 * 答题卡的内容与去向由所在页面给出（Listener）。
 */
class AnswerCardExamFragment : DialogFragment() {

    interface Listener {
        fun onAnswerCardClicked(position: Int)
        fun onSubmitPaper()
        fun getAnswerCardList(): ArrayList<AnswerCard>
    }

    /** 答题卡的一格：部分的标题，或一道题的题号与它在试卷中的位置 */
    class AnswerCard(val isSection: Boolean, val text: String, val questionIndex: Int = -1)

    companion object {

        fun show(fragmentManager: FragmentManager) {
            AnswerCardExamFragment().show(fragmentManager, "AnswerCardExamFragment")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_answer_card_exam, container, false)
        // The host activity must implement Listener, or this cast throws ClassCastException when
        // the view is built.
        val listener = activity as Listener
        val grid = view.findViewById<GridLayout>(R.id.card_grid)
        val questions = ExerciseActivity.questionList()
        listener.getAnswerCardList().forEach { card ->
            val cell = inflater.inflate(R.layout.item_answer_card, grid, false) as TextView
            cell.text = card.text
            if (card.isSection) {
                // Spanning columnCount columns fills the row, so the question numbers after a
                // title start on a fresh line.
                cell.layoutParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                        GridLayout.spec(GridLayout.UNDEFINED, grid.columnCount)).apply { width = ViewGroup.LayoutParams.WRAP_CONTENT }
            } else {
                // An index outside the list, such as the default -1, gives null, so that cell is
                // grey instead of failing.
                cell.setTextColor(if (questions.getOrNull(card.questionIndex)?.isAnswered == true) Color.GREEN else Color.GRAY)
                cell.setOnClickListener {
                    listener.onAnswerCardClicked(card.questionIndex)
                    dismiss()
                }
            }
            grid.addView(cell)
        }
        view.findViewById<TextView>(R.id.card_submit).setOnClickListener {
            dismiss()
            listener.onSubmitPaper()
        }
        return view
    }
}
