/*
 * Builds the question bank home tab. The lesson list comes from UserManager, and each refresh
 * recolors the selected lesson and fires four requests whose callbacks fill the study chart, the
 * done/total count, the level groups and the history rows. A refresh runs on every resume and
 * whenever event 11 arrives, and tapping a lesson stores it and refreshes again. The selected
 * lesson index is kept separately for each question bank, so switching exam goals restores that
 * goal's own choice.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.ChartManager
import kotlinx.android.synthetic.main.fragment_question_bank.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页的题库页：备考目标下的科目，选中科目的每日学习时长与已做题数，
 * 以及章节练习、易考易错题、闯关（科目的关卡组）、快速估分、错题本、收藏与做题记录的入口。
 */
class QuestionBankFragment : Fragment() {

    /**
     * Question banks "2" to "4" each have their own slot; any other value, including an empty one,
     * shares the slot of bank one.
     */
    companion object {
        /** 当前题库（备考目标的 questionBank）下选中的科目序号 */
        @JvmStatic
        fun getLessonIndex() = when (UserManager.getExamGoalQuestionBank()) {
            "2" -> UserManager.getExamTwoLessonIndex()
            "3" -> UserManager.getExamThreeLessonIndex()
            "4" -> UserManager.getExamFourLessonIndex()
            else -> UserManager.getExamOneLessonIndex()
        }

        /**
         * Must use the same bank-to-slot mapping as getLessonIndex, or the highlight would read a
         * different slot than the one written here.
         */
        private fun setLessonIndex(index: Int) = when (UserManager.getExamGoalQuestionBank()) {
            "2" -> UserManager.setExamTwoLessonIndex(index)
            "3" -> UserManager.setExamThreeLessonIndex(index)
            "4" -> UserManager.setExamFourLessonIndex(index)
            else -> UserManager.setExamOneLessonIndex(index)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_question_bank, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The chart is configured once per view; showLessons only supplies its data.
        ChartManager.initChart(study_chart)
        bank_chapter.setOnClickListener { openChapters(ExerciseChapterActivity.CHAPTER_COMM) }
        bank_hot_site.setOnClickListener { openChapters(ExerciseChapterActivity.CHAPTER_HOT_SITE) }
        bank_fast.setOnClickListener { startActivity(Intent(activity, ExerciseFastActivity::class.java)) }
        bank_error_book.setOnClickListener { openCenter(ExerciseCenterFragment.TYPE_ERROR_BOOK, "错题本") }
        bank_collect.setOnClickListener { openCenter(ExerciseCenterFragment.TYPE_COLLECT, "我的收藏") }
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // and its synthetic fields exist.
        EventBusUtil.register(this)
    }

    override fun onDestroyView() {
        EventBusUtil.unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume picks up lesson or goal changes made in other pages.
        showLessons()
    }

    /** 科目列表到达（事件 11） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<Any?>) {
        if (event.code == 11) showLessons()
    }

    private fun openChapters(type: String) =
        startActivity(Intent(activity, ExerciseChapterActivity::class.java).putExtra(ExerciseChapterActivity.CHAPTER_TYPE, type))

    private fun openCenter(type: String, title: String) = startActivity(Intent(activity, ExerciseCenterActivity::class.java)
        .putExtra(ExerciseCenterActivity.ARG_TYPE, type).putExtra(ExerciseCenterActivity.ARG_TITLE, title))

    /**
     * Rows are plain TextViews appended in order, so after removeAllViews the nth call creates
     * child n.
     */
    private fun addRow(list: LinearLayout, text: String, onClick: () -> Unit) = list.addView(TextView(context).apply {
        this.text = text
        setPadding(24, 24, 24, 24)
        setOnClickListener { onClick() }
    })

    /** 科目列表与选中科目的学习数据、做题记录 */
    private fun showLessons() {
        val lessons = UserManager.getExamLessonList()
        lesson_list.removeAllViews()
        lessons.forEachIndexed { index, lesson ->
            addRow(lesson_list, lesson.name) {
                setLessonIndex(index)
                UserManager.setExamLessonId(lesson)
                showLessons()
            }
            (lesson_list.getChildAt(index) as TextView).setTextColor(if (index == getLessonIndex())
                ContextCompat.getColor(lesson_list.context, R.color.colorPrimaryGreen) else Color.GRAY)
        }
        // This step is skipped if the fragment has lost its context by the time the data comes
        // back.
        ApiClient.QuestionApi.getStudyData { days -> context?.let { ChartManager.initData(it, days) } }
        // Sums only the top-level chapters: doneCount 3 and 5 with questionCount 10 and 20 show 8
        // of 30. The ?. on question_count skips the update once the view is gone, and the empty
        // failure lambda leaves the previous text in place.
        ApiClient.QuestionApi.getExerciseTreeList(ExerciseChapterActivity.CHAPTER_COMM, { chapters ->
            question_count?.text = getString(R.string.format_question_done_count,
                chapters.sumOf { it.doneCount.toInt() }, chapters.sumOf { it.questionCount.toInt() })
        }, {})
        // Each group row opens the level page for that group's id.
        ApiClient.QuestionApi.getLevelGroups { groups ->
            showRows(level_groups, groups.map { it.title to Intent(activity, ExerciseLevelActivity::class.java)
                .putExtra(ExerciseLevelActivity.ARG_GROUP_ID, it.id) })
        }
        // Each history row opens the detail page for that record's id.
        ApiClient.QuestionApi.getHistoryList { records ->
            showRows(history_list, records.map { it.title to Intent(activity, HistoryRecordActivity::class.java)
                .putExtra(HistoryRecordActivity.ARG_HISTORY_ID, it.id) })
        }
    }

    /** 每一行打开它的页面 */
    private fun showRows(list: LinearLayout?, rows: List<Pair<String, Intent>>) {
        // A null list, which happens after the view is destroyed, turns both steps into no-ops.
        list?.removeAllViews()
        rows.forEach { (text, intent) -> list?.let { addRow(it, text) { startActivity(intent) } } }
    }
}
