/*
 * Shows a paged, vertically scrolling list of mock exams fetched from ApiClient.ExamApi, and opens
 * the sign-up screen for the tapped exam. The page counter is shared by onStart, the load-more
 * listener and getDataList. onStart resets it to 1, so each return to the screen reloads from the
 * start, and load-more advances it. getDataList reads it both to make the request and, in its
 * callback, to decide whether to replace or append. ExamSiteAdapter turns each response into
 * labelled lines whose values are coloured with spans.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient

class ExamActivity : BaseActivity() {
    private var page = 1
    private lateinit var examAdapter: ExamSiteAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        initView()
    }

    private fun initView() {
        val toolbar_Tv = findViewById<TextView>(R.id.toolbar_title)
        toolbar_Tv.text = "全部模考"
        val toolbar_Iv = findViewById<ImageView>(R.id.toolbar_back)
        toolbar_Iv.setOnClickListener {
            finish()
        }
        examAdapter = ExamSiteAdapter()
        val recyclerView = findViewById<RecyclerView>(R.id.exam_rcy)
        recyclerView.adapter = examAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each scroll to the end asks for the next page; the callback in getDataList then ends or
        // completes the load-more state.
        examAdapter.setOnLoadMoreListener({
            page++
            getDataList()
        }, findViewById<RecyclerView>(R.id.exam_rcy))

        examAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            //跳转报名中心
            startActivity(Intent(this@ExamActivity, ExamSignUpActivity::class.java)
                    .putExtra("examId", examAdapter.data[position].id)
            )
        }
        // The adapter shows this view while its data list is empty, for example when the first
        // page returns no exams.
        examAdapter.setEmptyView(LayoutInflater.from(this@ExamActivity).inflate(R.layout.layout_empty_view, null))
    }

    override fun onStart() {
        super.onStart()
        page = 1
        getDataList()
    }

    private fun getDataList() {
        ApiClient.ExamApi.getExamList(page.toString()) {
            if (page == 1) {
                // The first page replaces all rows, so a reload from onStart drops rows from pages
                // loaded earlier.
                examAdapter.setNewData(it)
                examAdapter.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.exam_rcy))
            } else {
                // An empty later page marks the end, so the list stops asking for more.
                if (it.size == 0) {
                    examAdapter.loadMoreEnd()
                } else {
                    examAdapter.addData(it)
                    examAdapter.loadMoreComplete()
                }
            }
        }
    }

    class ExamSiteAdapter : BaseQuickAdapter<ExamSiteResponse, BaseViewHolder>(R.layout.item_exam_game_layout) {

        override fun convert(helper: BaseViewHolder?, item: ExamSiteResponse?) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder?, item: ExamSiteResponse?) {
            helper?.setText(R.id.title, item?.title)

            //设置时间
            val time = "模考时间：" + item?.time
            val spanTime = SpannableString(time)
            // Each label is five characters including its full-width colon, so colouring from
            // index 5 covers only the value.
            spanTime.setSpan(ForegroundColorSpan(Color.parseColor("#FF151515")), 5, time.length, 0)
            helper?.setText(R.id.text_time, spanTime)
            // Type "0" picks the first wording; any other value, null included, picks the second.
            val type = "模考类型：" + (if (item?.type == "0") "专项" else "套卷") + "模考"
            val spanType = SpannableString(type)
            spanType.setSpan(ForegroundColorSpan(Color.parseColor("#FF151515")), 5, type.length, 0)
            helper?.setText(R.id.text_title, spanType)
            val num = "报名人数：" + item?.signUpCount + '人'
            val spanNum = SpannableString(num)
            // The span stops one short to leave the trailing unit uncoloured: signUpCount 120
            // gives a 9-character string, and the span 5 to 8 covers the digits "120".
            spanNum.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 5, num.length - 1, 0)
            helper?.setText(R.id.tv_number, spanNum)
            if (item?.state == "0") {
                val sb_take = "参与：" + item?.takeCount + '/' + item?.total + '场'
                val span_take = SpannableString(sb_take)
                // Only takeCount is coloured: with takeCount 2 and total 5 the text is "参与：2/5场",
                // the slash is at index 4, and so the span 3 to 4 covers "2".
                span_take.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 3, sb_take.indexOf("/"), 0)
                helper?.setText(R.id.tv_take, span_take)
            } else {
                val span_take = SpannableString("参与：已报名")
                span_take.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 3, 6, 0)
                helper?.setText(R.id.tv_take, span_take)
            }
        }
    }

}
