/*
 * Shows a vertically scrolling list of activities for the user's exam goal, fetched ten per page
 * from ApiClient.AdsApi.getAdsActivities, and opens a tapped entry's link in WebActivity. pageNum
 * is shared by onStart, which resets it to 1 and reloads, and by the load-more callback, which
 * increments it. getActivityList uses the page it receives to choose between replacing and
 * appending the adapter's data.
 */
package com.jallevo.app.qqk.welfare

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager

class SubjectActivity : BaseActivity() {
    private var pageNum = 1
    /**
     * Holds the description of the most recently tapped item; it is set just before being passed
     * to WebActivity.start.
     */
    private var description: String = ""
    private lateinit var subjectAdapter: SubjectAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = "专题活动"
        findViewById<RecyclerView>(R.id.subject_recy).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        subjectAdapter = SubjectAdapter()
        findViewById<RecyclerView>(R.id.subject_recy).adapter = subjectAdapter
        subjectAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)
        subjectAdapter.setOnLoadMoreListener({
            pageNum++
            getActivityList(pageNum)
        }, findViewById(R.id.subject_recy))
        // The tapped item's link and description, together with the flag true, are passed to
        // WebActivity.start.
        subjectAdapter.setOnItemClickListener { adapter, view, position ->
            description = subjectAdapter.getItem(position)!!.description
            WebActivity.start(this, subjectAdapter.data[position].link, true,description)
        }

    }

    /**
     * Refetches from page 1 each time the screen starts, so any pages loaded earlier are replaced.
     */
    override fun onStart() {
        super.onStart()
        pageNum = 1
        getActivityList(1)
    }

    private fun getActivityList(page: Int) {
        ApiClient.AdsApi.getAdsActivities("5", page.toString(), "10", UserManager.getExamGoalId()) { it ->
            if (page == 1) {
                // The first page replaces the list, and load-more is turned off when those rows
                // don't fill the RecyclerView.
                subjectAdapter.setNewData(it)
                subjectAdapter.disableLoadMoreIfNotFullPage(findViewById(R.id.subject_recy))
            } else {
                // An empty later page marks the end of paging. Otherwise the items are appended
                // and the footer is released for the next load.
                if (it.size == 0) {
                    subjectAdapter.loadMoreEnd()
                } else {
                    subjectAdapter.addData(it)
                    subjectAdapter.loadMoreComplete()
                }
            }
        }
    }

    class SubjectAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_welfare_more_layout) {

        override fun convert(helper: BaseViewHolder?, item: AdsActivityResponse?) {
            bindItem(helper!!, item!!)
        }

        /**
         * Binds the item's title, description and imageUrl into one row of
         * item_welfare_more_layout.
         */
        protected fun bindItem(helper: BaseViewHolder, item: AdsActivityResponse) {
            helper.setText(R.id.tv_footer_title, item.title)
            helper.setText(R.id.tv_footer_express, item.description)
            ImageLoader.load(helper.getView(R.id.iv_footer_icon), item.imageUrl, R.drawable.welfare_activity_default)
        }
    }
}
