/*
 * Shows the report for one exam paper. onCreate reads the paper id, report type and time length
 * from the launching Intent, then initView builds the views and click handlers once. onStart
 * fetches the report on each start and fills the text fields, the two score lists and the
 * knowledge-point tree through initDataView. Event bus registration in onStart and removal in
 * onStop mean getEvent only receives events while the screen is started. The ll_bottom bar is
 * shown only on the non-mock paths.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.ScreenshotUtil
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.StatusBarCompat
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.exercise.ReportParseActivity
import com.jallevo.app.qqk.question.vip.VipExamPageActivity
import com.jallevo.app.qqk.view.NodeViewFactory
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// 考试报告
class ExamReportActivity : BaseActivity() {
    /**
     * Created in onCreate and reused; initDataView clears its children and refills them on every
     * load.
     */
    private lateinit var root: TreeNode
    private lateinit var scoreAdapter: ScoreAdapter
    private lateinit var detailAdapter: ScoreDetailAdapter
    /**
     * Passed to getReport and to the retake and parse screens.
     */
    private var paperExamId: String = ""
    /**
     * Falls back to EXAM_MOCK when the extra is absent; it picks the rank text, the exam type
     * label and whether ll_bottom is shown.
     */
    private var reportType = 0
    /**
     * Keeps 9000 when no EXAM_LENGTH extra is sent; only forwarded to VipExamPageActivity on
     * retake.
     */
    private var timeLength: Long = 9000L
    /**
     * Built on the main thread with the activity, so the delayed screenshot runs on the UI thread.
     */
    private val handler = Handler()

    companion object {
        const val PAPER_RELATION_ID = "paper_relation_id"
        const val REPORT_TYPE = "REPORT_TYPE"
        const val EXAM_VIP = 1
        const val EXAM_MOCK = 0
        // The value "EXAM_LENTH" is also written as a literal in the retake click, so the two must
        // match.
        const val EXAM_LENGTH = "EXAM_LENTH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_report)
        root = TreeNode.root()
        // Extras are copied into fields so onStart and the click handlers can reuse them later.
        if (intent != null) {
            paperExamId = intent.getStringExtra(PAPER_RELATION_ID)
            reportType = intent.getIntExtra(REPORT_TYPE, EXAM_MOCK)
            timeLength = intent.getLongExtra(EXAM_LENGTH, timeLength)
        }
        initView()
    }

    private fun initView() {
        StatusBarCompat.applyStatusBarColor(this, Color.parseColor("#09C972"))
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "成绩报告"
        // Shows rl_qr and hides ll_bottom before the delayed capture, so the screenshot is taken
        // with those visibility changes in place.
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            findViewById<RelativeLayout>(R.id.rl_qr).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            DialogHelper.setLoading(this, true, "正在加载中...")
            handler.postDelayed({
                DialogHelper.setLoading(this, false)
                // Committing a DialogFragment after state is saved throws IllegalStateException,
                // so the share is skipped if the activity was backgrounded during the 400 ms wait.
                if (supportFragmentManager.isStateSaved) return@postDelayed
                val file = ScreenshotUtil.getBitmapByScrollViewForFile(findViewById<NestedScrollView>(R.id.scrollView))
                ShareListDialogFragment.newInstance(this, 7, file)
                        .show(supportFragmentManager, "ShareListDialogFragment")
            }, 400L)
        }
        //分数信息
        findViewById<RecyclerView>(R.id.rcy_score).layoutManager = GridLayoutManager(this, 2)
        // Lets the outer NestedScrollView do the scrolling, so the grid lays out at full height
        // inside it.
        findViewById<RecyclerView>(R.id.rcy_score).isNestedScrollingEnabled = false
        scoreAdapter = ScoreAdapter()
        findViewById<RecyclerView>(R.id.rcy_score).adapter = scoreAdapter
        //分数详情
        findViewById<RecyclerView>(R.id.rcy_score_detail).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rcy_score_detail).isNestedScrollingEnabled = false
        detailAdapter = ScoreDetailAdapter()
        findViewById<RecyclerView>(R.id.rcy_score_detail).adapter = detailAdapter
        // finish() removes this report from the back stack once the retake screen opens.
        findViewById<TextView>(R.id.tv_again_question).setOnClickListener {
            //重做这套试卷
            val intent = Intent(this, VipExamPageActivity::class.java)
            intent.putExtra("PAPER_ID", paperExamId)
            intent.putExtra("EXAM_LENTH", timeLength)
            startActivity(intent)
            finish()
        }
        // Both parse buttons send the same paper id and differ only in QUESTION_TYPE.
        findViewById<TextView>(R.id.tv_all_question).setOnClickListener {
            val intent = Intent(this, ReportParseActivity::class.java)
            intent.putExtra(ReportParseActivity.QUESTION_TYPE, ReportParseActivity.FAST_REPORT_PARSE)
            intent.putExtra("PAPER_ID", paperExamId)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.tv_error_question).setOnClickListener {
            val intent = Intent(this, ReportParseActivity::class.java)
            intent.putExtra(ReportParseActivity.QUESTION_TYPE, ReportParseActivity.QUESTION_ERROR_PARSE)
            intent.putExtra("PAPER_ID", paperExamId)
            startActivity(intent)
        }
    }

    /**
     * Runs on every return to the foreground, so the loading dialog and the network fetch repeat
     * each time.
     */
    override fun onStart() {
        super.onStart()
        DialogHelper.setLoading(this, true, "正在加载中...")
        EventBusUtil.register(this)
        // Both branches make the same call; the only difference is that ll_bottom is shown for any
        // type other than EXAM_MOCK.
        if (reportType == EXAM_MOCK) {
            ApiClient.ExamApi.getReport(paperExamId) {
                initDataView(it)
            }
        } else {
            ApiClient.ExamApi.getReport(paperExamId) {
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                initDataView(it)
            }
        }
    }

    //初始化数据显示
    private fun initDataView(response: ExamReportResponse) {
        // Closes the loading dialog opened in onStart or by the share click.
        DialogHelper.setLoading(this, false)
        findViewById<TextView>(R.id.tv_name).text = response.name
        findViewById<TextView>(R.id.tv_score).text = response.score
        findViewById<TextView>(R.id.tv_total_score).text = "总分：${response.totalScore}分"
        findViewById<TextView>(R.id.tv_time).text = "用时:${response.time}秒"
        findViewById<TextView>(R.id.tv_student_num).text = "本期考生: ${response.studentNum}人"
        findViewById<TextView>(R.id.tv_high_score).text = "${response.highScore}分"
        findViewById<TextView>(R.id.tv_average_score).text = "${response.averageScore}分"
        if (reportType == EXAM_MOCK) {
            // A rankFlag of "0" shows the number; any other value shows "--". For example,
            // rankFlag "1" with rank 12 shows "--".
            if (response.rankFlag == "0") {
                findViewById<TextView>(R.id.tv_rank).text = response.rank.toString()
            } else {
                findViewById<TextView>(R.id.tv_rank).text = "--"
            }

            // An examType of "1" selects the full-paper label; any other value gets the topic
            // label.
            findViewById<TextView>(R.id.tv_exam_type).text = if (response.examType == "1") "套卷模考" else "专项模考"
        } else {
            findViewById<TextView>(R.id.tv_rank).text = response.rank.toString()
            // INVISIBLE keeps the space the label takes, so the layout does not shift.
            findViewById<TextView>(R.id.tv_exam_type).visibility = View.INVISIBLE
        }
        // Both adapters get the same list: the grid shows each section's score, and the detail
        // list shows counts, rate and time.
        scoreAdapter.setNewData(response.scoreList)
        detailAdapter.setNewData(response.scoreList)
        //知识点报告树树
        if (root.children.size != 0) {
            root.children.clear()
        }
        response.knowledgeSites.forEach {
            val nodeRoot = TreeNode(it)
            nodeRoot.level = 0
            root.addChild(nodeRoot)
        }
        // A new TreeView is built on each load; the container is emptied first so it holds only
        // one tree.
        val view: View = TreeView(root, this, NodeViewFactory(this, 2, "", "")).view
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_container).addView(view)
    }

    // Called on the main thread when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<Int>) {
        // Only code 9 is handled; it hides rl_qr again and reloads the report.
        if (event.code == 9) {
            findViewById<RelativeLayout>(R.id.rl_qr).visibility = View.GONE
            // This tests EXAM_VIP while onStart tests EXAM_MOCK; they agree for the values 0 and
            // 1.
            if (reportType == EXAM_VIP) {
                ApiClient.ExamApi.getReport(paperExamId) {
                    findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                    initDataView(it)
                }
            } else {
                ApiClient.ExamApi.getReport(paperExamId) {
                    initDataView(it)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so events stop while the screen is stopped.
        EventBusUtil.unregister(this)
    }

    /**
     * With title "A" and score 20, an item shows "A得分" and "20分"; a null item shows "null" in the
     * templates.
     */
    class ScoreAdapter : BaseQuickAdapter<ExamScoreResponse, BaseViewHolder>(R.layout.item_score_layout) {
        override fun convert(holder: BaseViewHolder?, item: ExamScoreResponse?) {
            holder?.setText(R.id.tv_score_title, "${item?.title}得分")
            holder?.setText(R.id.tv_score_num, "${item?.score}分")
        }
    }

    class ScoreDetailAdapter : BaseQuickAdapter<ExamScoreResponse, BaseViewHolder>(R.layout.item_score_detail) {
        override fun convert(holder: BaseViewHolder?, item: ExamScoreResponse?) {
            holder?.setText(R.id.tv_question_type, item?.title)
            // With rightNum 8 and totalNum 10 this shows "8/10"; a scoreRate of 80 shows "80%".
            holder?.setText(R.id.tv_right_num, "${item?.rightNum}/${item?.totalNum}")
            holder?.setText(R.id.tv_score_bit, "${item?.scoreRate}%")
            holder?.setText(R.id.tv_average_time, "${item?.avgTime}秒")
        }
    }
}
