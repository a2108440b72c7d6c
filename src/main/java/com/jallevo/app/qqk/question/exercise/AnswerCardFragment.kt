/*
 * Builds the grid from ExerciseActivity's shared current question list each time the view is
 * created, so it reflects the answers given so far. The hosting activity must implement Listener.
 * A number tap and the clear button both report to it and then dismiss the dialog. The mode
 * travels in the arguments bundle filled by newInstance.
 */
package com.jallevo.app.qqk.question.exercise

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.jallevo.app.qqk.R

/**
 * 答题卡：每道题一个题号（答对绿、答错红、未答灰），点题号跳到那道题；可清空作答。
 * 模式 1（报告解析）只看不清空。
 */
class AnswerCardFragment : DialogFragment() {

    interface Listener {
        fun onAnswerCardClicked(position: Int)
        fun onClearAnswer()
    }

    companion object {
        private const val ARG_MODE = "ARG_MODE"

        fun newInstance(mode: Int = 0): AnswerCardFragment {
            val fragment = AnswerCardFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_MODE, mode) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_answer_card, container, false)
        // The cast throws if the host activity does not implement Listener.
        val listener = activity as Listener
        val grid = view.findViewById<GridLayout>(R.id.card_grid)
        ExerciseActivity.getCurrentQuestionList().forEachIndexed { i, question ->
            val number = inflater.inflate(R.layout.item_answer_card, grid, false) as TextView
            number.text = (i + 1).toString()
            // Unanswered is checked first, so isCorrect decides the color only for answered
            // questions.
            number.setTextColor(when {
                !question.isAnswered -> Color.GRAY
                question.isCorrect -> Color.GREEN
                else -> Color.RED
            })
            number.setOnClickListener {
                // The label is one-based, but the listener receives the zero-based index: tapping
                // "3" passes 2.
                listener.onAnswerCardClicked(i)
                dismiss()
            }
            grid.addView(number)
        }
        val clear = view.findViewById<TextView>(R.id.card_clear)
        // Arguments are only set by newInstance. A fragment created any other way throws here.
        clear.visibility = if (arguments!!.getInt(ARG_MODE) == 1) View.GONE else View.VISIBLE
        clear.setOnClickListener {
            listener.onClearAnswer()
            dismiss()
        }
        return view
    }
}
