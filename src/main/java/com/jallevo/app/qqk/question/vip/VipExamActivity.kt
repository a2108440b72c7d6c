/*
 * Lists the VIP mock exam papers of one course and sends a tap either to that paper's report or to
 * its exam page. The course id is read from the starting intent in onCreate. onStart fetches the
 * list again on every start, fills the header title and replaces the adapter's data. The click
 * handler reads the tapped paper's status, paperId and examLength straight from that adapter data.
 */
package com.jallevo.app.qqk.question.vip

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.ExamInfoListResponse
import com.jallevo.app.qqk.view.CircleProgressView
import com.jallevo.app.qqk.welfare.ExamReportActivity

class VipExamActivity : BaseActivity() {

    private var courseId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_exam)
        // Callers must supply the COURSE_ID extra, because assigning a missing (null) extra to
        // this non-null field throws.
        courseId = intent.getStringExtra(COURSE_ID)
        initView()
    }

    /**
     * Set in initView during onCreate, which runs before onStart, so the fetch callback can always
     * use it.
     */
    private lateinit var adapter: ExamVipInfoAdapter

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "模拟试卷"
        findViewById<RecyclerView>(R.id.rcy_vip_test).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExamVipInfoAdapter()
        findViewById<RecyclerView>(R.id.rcy_vip_test).adapter = adapter
        adapter.emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)
        adapter.setOnItemClickListener { _, _, position ->
            // "1" means the paper was already done: show its report instead of starting it again
            if (adapter.data[position].status == "1") {
                startActivity(Intent(this, ExamReportActivity::class.java).apply {
                    putExtra("paper_relation_id", adapter.data[position].paperId)
                    putExtra(ExamReportActivity.REPORT_TYPE, ExamReportActivity.EXAM_VIP)
                    // Both target screens get the length as a Long under the same "EXAM_LENTH"
                    // key.
                    putExtra("EXAM_LENTH",adapter.data[position].examLength.toLong())
                })
            } else {
                startActivity(Intent(this, VipExamPageActivity::class.java).apply {
                    putExtra("PAPER_ID", adapter.data[position].paperId)
                    putExtra("EXAM_LENTH",adapter.data[position].examLength.toLong())
                })
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // Running on every start also covers returning from a started exam or a report, so each
        // paper's status comes from a fresh server response.
        ApiClient.QuestionApi.getExamVipInfo(courseId) { t ->
            findViewById<TextView>(R.id.tv_title_info).text = t.title
            adapter.setNewData(t.papers)
        }
    }

    companion object {
        const val COURSE_ID = "courseId"
    }


    /**
     * Inner class that binds each paper row to its title, error count, done count and a circular
     * progress bar.
     */
    inner class ExamVipInfoAdapter : BaseQuickAdapter<ExamInfoListResponse, BaseViewHolder>(R.layout.item_vip_exam) {
        override fun convert(helper: BaseViewHolder?, item: ExamInfoListResponse?) {
            helper?.setText(R.id.tv_exam_title, item?.title)
            helper?.setText(R.id.tv_exam_info, "易错题：${item?.errorCount}")
            helper?.setText(R.id.tv_exam_info_1, "${item?.doneCount}人已做题")
            helper?.getView<CircleProgressView>(R.id.progressView)?.setProgress(item?.progress!!.toInt())
        }

    }
}
