/*
 * Each page reads its question from ExerciseActivity's shared list by the index stored in its
 * arguments. setQuestion, setEnable and setParseData always run in that order: first on view
 * creation, then again after each tap. The last two depend on the option views that setQuestion
 * builds. The host activity must be an ExerciseActivity, and it is told of each answer only if it
 * implements OnQuestionFragmentChangedListener.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.crypto.ExerciseQuestion
import com.jallevo.app.qqk.question.exercise.widget.AnswerStateListener
import com.jallevo.app.qqk.question.exercise.widget.UserAnswerListener

/**
 * 一页一道题：题干与选项；点选项即作答，答案交给所在页面（OnQuestionFragmentChangedListener）；
 * 页面显示解析时（isShowParse），作答后或要看解析时显示正确答案、用户的答案和解析。
 */
class ExerciseQuestionFragment : Fragment(), AnswerStateListener, UserAnswerListener {

    interface OnQuestionFragmentChangedListener {
        fun onUserAnswered(index: Int)
    }

    companion object {
        private const val ARG_INDEX = "ARG_INDEX"

        fun newInstance(index: Int): Fragment {
            val fragment = ExerciseQuestionFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_INDEX, index) }
            return fragment
        }
    }

    /**
     * Read from the arguments on every access; it throws if newInstance did not set them.
     */
    private val index get() = arguments!!.getInt(ARG_INDEX)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_exercise_question, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = ExerciseActivity.getCurrentQuestionList()
        // An index at or past the list size leaves the page unfilled instead of throwing.
        if (index < list.size) {
            val question = list[index]
            setQuestion(question)
            // && binds tighter than ||, so options stay tappable when the question is editable, in
            // exam mode, or neither answered nor showing its parse. An answered practice question
            // that is not editable starts disabled.
            setEnable(question.isEditable || question.isExamMode || !question.isAnswered && !question.isParseShown)
            setParseData(question)
        }
    }

    /**
     * Clears and rebuilds the option rows on every call, so rerunning it after an answer refreshes
     * which rows are selected.
     */
    override fun setQuestion(question: ExerciseQuestion) {
        val view = view!!
        view.findViewById<TextView>(R.id.question_point).text =
            if (question.knowledgePoint.isNullOrBlank()) ExerciseActivity.title else question.knowledgePoint
        view.findViewById<TextView>(R.id.question_title).text = "${index + 1}. ${question.title}"
        val options = view.findViewById<LinearLayout>(R.id.question_options)
        options.removeAllViews()
        question.options.forEachIndexed { i, text ->
            val key = ('A' + i).toString()
            val option = layoutInflater.inflate(R.layout.item_question_option, options, false) as TextView
            option.text = "$key. $text"
            // Uses contains, so a stored answer holding several letters marks each of them.
            option.isSelected = question.userAnswer.contains(key)
            option.setOnClickListener { answer(question, key) }
            options.addView(option)
        }
    }

    override fun setEnable(isEnable: Boolean) {
        val options = view!!.findViewById<LinearLayout>(R.id.question_options)
        // Must follow setQuestion, because it walks the option views that call created.
        for (i in 0 until options.childCount) {
            options.getChildAt(i).isEnabled = isEnable
        }
    }

    override fun setParseData(question: ExerciseQuestion) {
        val view = view!!
        // The cast throws unless the host is an ExerciseActivity.
        val shown = (activity as ExerciseActivity).isShowParse() &&
                (question.isAnswered || question.isParseShown || question.isAnswerShown)
        view.findViewById<View>(R.id.question_parse).visibility = if (shown) View.VISIBLE else View.GONE
        // The answer and analysis texts are filled whether or not the panel is visible.
        view.findViewById<TextView>(R.id.question_answer).text =
            getString(R.string.format_question_answer, question.answer, question.userAnswer)
        view.findViewById<TextView>(R.id.question_analysis).text = question.analysis
        // The ad comes from shared state. When it is null the image is hidden and no click handler
        // is attached.
        val ad = ExerciseActivity.parseAd
        val adView = view.findViewById<ImageView>(R.id.question_ad)
        adView.visibility = if (ad == null) View.GONE else View.VISIBLE
        if (ad != null) {
            ImageLoader.load(adView, ad.imageUrl)
            adView.setOnClickListener { WebActivity.start(activity!!, ad.link) }
        }
    }

    /**
     * Replaces any earlier answer with the single tapped letter and grades by exact string
     * equality with question.answer. The three view steps then rerun, so a non-editable practice
     * question locks after one tap and its parse can appear. The host is notified last, after both
     * the model and the views reflect the new answer.
     */
    private fun answer(question: ExerciseQuestion, key: String) {
        question.userAnswer = key
        question.isCorrect = key == question.answer
        setQuestion(question)
        setEnable(question.isEditable || question.isExamMode)
        setParseData(question)
        (activity as? OnQuestionFragmentChangedListener)?.onUserAnswered(index)
    }
}
