/*
 * Base screen for answering exercise questions in a swipeable pager, with a toolbar, bottom bar
 * and optional cover supplied by subclasses. Question data lives in companion lists shared by
 * every instance: setQuestionList fills the full list, and hasErrorQuestion rebuilds the
 * wrong-answer list from it. showAllQuestion or showErrorQuestion then builds one fragment per
 * question in the chosen list, and each fragment is given only its index. The counts and
 * levelPoint read whichever list isShowAllQuestion selects. onCreate inflates the layouts and
 * wires the pager, fetches the ad and share URL only when they are still null, and calls loadData
 * last.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.ExerciseQuestion
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import kotlinx.android.synthetic.main.activity_exercise.*

abstract class ExerciseActivity : BaseActivity() {
    // Holds one page per question in the current list, in list order; the adapter reads pages from
    // here by position.
    private val fragments = mutableListOf<Fragment>()
    private var pagerAdapter: ExercisePagerAdapter? = null

    // Kept in the companion so the values outlive a single activity and stay reachable by index
    // from the question fragments.
    companion object {
        internal var levelSort = 0
        internal var levelId = ""
        internal var title = ""
        internal var parentTitle = ""
        internal var shareUrl: String? = null
        var isShowAllQuestion = false
        internal var parseAd: AdsActivityResponse? = null

        private val questionList = ArrayList<ExerciseQuestion>()
        private val errorQuestionList = ArrayList<ExerciseQuestion>()

        internal fun questionList() = questionList

        /**
         * The flag must match the list the fragments were built from, because pages resolve their
         * index against this list; showAllQuestion and showErrorQuestion always set the flag and
         * build the pages together.
         */
        internal fun getCurrentQuestionList(): ArrayList<ExerciseQuestion> {
            return if (isShowAllQuestion) questionList else errorQuestionList
        }

        /**
         * The three counts are returned as strings, and together they cover every question in the
         * current list once.
         */
        internal fun questionCountRight(): String {
            return getCurrentQuestionList().count { it.isAnswered() && it.isCorrect() }.toString()
        }

        internal fun questionCountWrong(): String {
            return getCurrentQuestionList().count { it.isAnswered() && !it.isCorrect() }.toString()
        }

        internal fun questionCountEmpty(): String {
            return getCurrentQuestionList().count { !it.isAnswered() }.toString()
        }

        internal fun clearAllQuestion() {
            questionList.clear()
            errorQuestionList.clear()
        }

        /**
         * Adds one point at each threshold of 9, 12 and 15 right answers, so the result runs from
         * 0 to 3. For example, 13 right passes 9 and 12 and gives "2".
         */
        internal fun levelPoint(): String {
            val count = questionCountRight().toInt()
            var point = 0
            if (count >= 9) point++
            if (count >= 12) point++
            if (count >= 15) point++

            return point.toString()
        }
    }

    /**
     * 获取底部布局
     */
    @LayoutRes
    abstract fun getBottomLayoutResId(): Int

    /**
     * 底部布局创建完毕
     */
    abstract fun onBottomLayoutCreated(bottomView: View)

    /**
     * 获取顶部布局
     */
    @LayoutRes
    abstract fun getToolbarLayoutResId(): Int

    /**
     * 顶部布局创建完毕
     */
    abstract fun onToolbarLayoutCreated(toolbarView: View)

    /**
     * 获取封面布局
     */
    @LayoutRes
    open fun getCoverLayoutResId() = 0

    /**
     * 封面布局创建完毕
     */
    open fun onCoverLayoutCreated(coverView: View) {
    }

    /**
     * 题目可以滑动
     */
    open fun isCanScrollQuestion(): Boolean = true

    /**
     * 作答后显示解析
     */
    open fun isShowParse(): Boolean = true

    /**
     * 题目页面发生变化
     */
    abstract fun onQuestionPageChanged(position: Int)

    /**
     * 加载题目
     */
    abstract fun loadData()

    /**
     * 显示全部题目后调用
     */
    open fun onShowAllQuestion() {
    }

    /**
     * 没有更多题目了
     */
    open fun onQuestionEnd() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise)

        exercise_toolbar_layout.removeAllViews()
        val toolbarView = layoutInflater.inflate(getToolbarLayoutResId(), exercise_toolbar_layout, false)
        onToolbarLayoutCreated(toolbarView)
        exercise_toolbar_layout.addView(toolbarView)


        // A resource id of 0 or less means the subclass has no bottom bar, so the container is
        // hidden.
        val bottomResId = getBottomLayoutResId()
        if (bottomResId > 0) {
            exercise_bottom_layout.visibility = View.VISIBLE
            exercise_bottom_layout.removeAllViews()
            val bottomView = layoutInflater.inflate(bottomResId, exercise_bottom_layout, false)
            onBottomLayoutCreated(bottomView)
            exercise_bottom_layout.addView(bottomView)
        } else {
            exercise_bottom_layout.visibility = View.GONE
        }

        pagerAdapter = ExercisePagerAdapter(supportFragmentManager)
        exercise_pager.adapter = pagerAdapter
        exercise_pager.setCanScroll(isCanScrollQuestion())
        exercise_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                onQuestionPageChanged(position)
            }
        })

        // The default getCoverLayoutResId returns 0, so a cover is only inflated when a subclass
        // overrides it.
        val coverResId = getCoverLayoutResId()
        if (coverResId > 0) {
            exercise_cover.removeAllViews()
            val coverView = layoutInflater.inflate(coverResId, exercise_cover, false)
            onCoverLayoutCreated(coverView)
            exercise_cover.addView(coverView)
        }

        // These fields are shared, so the fetch is skipped when an earlier instance has already
        // filled them.
        if (parseAd == null) {
            ApiClient.AdsApi.fetchAdsActivity(AdsLoadedCallback())
        }

        if (shareUrl == null) {
            ApiClient.CommonApi.fetchShareUrl { shareUrl = it }
        }

        // Runs last so the pager and all layouts exist before the subclass starts loading
        // questions.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The screen is kept awake only while this activity is in the foreground.
        exercise_pager.keepScreenOn = true
    }

    override fun onPause() {
        super.onPause()
        exercise_pager.keepScreenOn = false
    }

    // Replaces the shared list but builds no pages; showAllQuestion or showErrorQuestion must be
    // called afterwards.
    fun setQuestionList(newData: ArrayList<ExerciseQuestion>) {
        ExerciseActivity.questionList.clear()
        ExerciseActivity.questionList += newData
    }

    fun getQuestionCount(): Int {
        return fragments.size
    }

    fun refreshQuestion() {
        pagerAdapter?.notifyDataSetChanged()
    }

    // The first notify runs with no pages, so the adapter drops the old pages before the new ones
    // are added. Afterwards page 0 is reported, because onPageSelected may not fire for it.
    private fun createFragment(list: ArrayList<ExerciseQuestion>) {
        fragments.clear()
        refreshQuestion()

        list.forEachIndexed { index, _ ->
            fragments += ExerciseQuestionFragment.newInstance(index)
        }

        refreshQuestion()
        onQuestionPageChanged(0)
    }

    fun showCover() {
        exercise_toolbar_layout.visibility = View.GONE
        exercise_bottom_layout.visibility = View.GONE
        exercise_pager.visibility = View.GONE

        exercise_cover.visibility = View.VISIBLE
    }

    fun hideCover() {
        exercise_toolbar_layout.visibility = View.VISIBLE
        exercise_bottom_layout.visibility = View.VISIBLE
        exercise_pager.visibility = View.VISIBLE

        exercise_cover.visibility = View.GONE
    }

    fun isShowAllQuestion(): Boolean {
        return ExerciseActivity.isShowAllQuestion
    }

    // Rebuilds the wrong-answer list from the answered, incorrect questions in the full list. It
    // must run before showErrorQuestion, or that method shows a stale list.
    fun hasErrorQuestion(): Boolean {
        errorQuestionList.clear()
        questionList.filter { it.isAnswered() && !it.isCorrect() }
                .forEach {
                    errorQuestionList.add(it)
                }

        return errorQuestionList.isNotEmpty()
    }

    fun showErrorQuestion() {
        ExerciseActivity.isShowAllQuestion = false
        createFragment(ExerciseActivity.errorQuestionList)
    }

    fun showAllQuestion() {
        ExerciseActivity.isShowAllQuestion = true
        createFragment(ExerciseActivity.questionList)
        onShowAllQuestion()
    }

    fun firstQuestionPage() {
        exercise_pager.setCurrentItem(0, false)
    }

    // An index equal to the page count means the user has moved past the last question, which
    // triggers onQuestionEnd. With 20 pages, 19 moves the pager, 20 ends the exercise, and 21 does
    // nothing.
    fun showQuestionPage(index: Int) {
        if (index >= 0 && index < fragments.size) {
            exercise_pager.setCurrentItem(index, false)
        } else if (index == fragments.size) {
            onQuestionEnd()
        }
    }

    // Only questions in the current list are reset, and the pages are then redrawn.
    fun clearUserAnswer() {
        getCurrentQuestionList().forEach { it.setUserAnswer("") }
        refreshQuestion()
    }

    inner class ExercisePagerAdapter(fm: FragmentManager) :
            FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Returning POSITION_NONE makes every page get recreated on notifyDataSetChanged, which is
         * how refreshQuestion redraws the answers.
         */
        override fun getItemPosition(any: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Follows fragments.size, so the pager shows exactly the pages built by createFragment.
         */
        override fun getCount(): Int {
            return getQuestionCount()
        }
    }
}
