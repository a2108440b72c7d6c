/*
 * Shows a vertically scrolling list of course packages for the user's exam goal, fetched ten per
 * page from ApiClient.AdsApi.getPackageList. The page counter is shared by two paths. onStart
 * resets it to 1 and reloads, while the adapter's load-more callback increments it and requests
 * the next page. getLiveList then uses the page it was handed to decide whether the response
 * replaces or extends the adapter's data. Tapping a row opens CourseDetailActivity for that
 * package.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PackageResult
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager

class FreeLiveActivity : BaseActivity() {
    /**
     * Last page requested: onStart sets it back to 1, and each load-more callback increments it
     * before fetching.
     */
    private var page = 1
    private lateinit var freeAdapter: FreeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_live)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = "免费直播课"
        findViewById<RecyclerView>(R.id.free_recy).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        freeAdapter = FreeAdapter()
        findViewById<RecyclerView>(R.id.free_recy).adapter = freeAdapter
        // Inflated with no parent; the adapter shows it in place of rows when its data list is
        // empty.
        freeAdapter.emptyView =
            LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)
        // The position indexes the adapter's current data list, and that package's id is sent as
        // the courseId extra.
        freeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this,CourseDetailActivity::class.java).apply {
                putExtra("courseId", freeAdapter.data[position].id)
            })
        }
        freeAdapter.setOnLoadMoreListener({
            page++
            getLiveList(page)
        }, findViewById(R.id.free_recy))
    }

    /**
     * Runs every time the screen comes back into view, so the list is always refetched from page 1
     * and any pages loaded earlier are replaced.
     */
    override fun onStart() {
        super.onStart()
        page = 1
        getLiveList(page)
    }

    private fun getLiveList(page: Int) {
        ApiClient.AdsApi.getPackageList(UserManager.getExamGoalId(), "100", "1", "1", page.toString(), "10") {
            // The first page replaces the data, and load-more is switched off if those rows don't
            // fill the RecyclerView, so a short list doesn't trigger a request for page 2.
            if (page == 1) {
                freeAdapter.setNewData(it.packages)
                freeAdapter.disableLoadMoreIfNotFullPage(findViewById(R.id.free_recy))
            } else {
                // An empty later page ends paging with loadMoreEnd. A non-empty one is appended,
                // and loadMoreComplete releases the loading footer for the next request.
                if (it.packages.size == 0) {
                    freeAdapter.loadMoreEnd()
                } else {
                    freeAdapter.addData(it.packages)
                    freeAdapter.loadMoreComplete()
                }
            }
        }
    }

    class FreeAdapter : BaseQuickAdapter<PackageResult, BaseViewHolder>(R.layout.item_welfare_layout){
        override fun convert(helper: BaseViewHolder?, item: PackageResult?) {
            bindItem(helper!!,item!!)
        }

        protected fun bindItem(helper: BaseViewHolder, item: PackageResult) {
            helper.setText(R.id.tv_welfare_title,item.title)
            helper.setText(
                R.id.tv_welfare_time,
                "开课：${AppUtils.formatTime(item.startTime.toInt())}-${AppUtils.formatTime(
                    item.endTime.toInt()
                )}"
            )
            // For a followCount of 25 the text is "25人关注" and indexOf("人") is 2. The count "25"
            // (indices 0–1) gets the orange colour and a 40px size, and the grey span runs from
            // index 2 up to length-1, covering indices 2–3.
            val msg = "${item.followCount}人关注"
            val builder = SpannableString(msg)
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF770A")),
                0,
                msg.indexOf("人"),
                0
            )
            builder.setSpan(AbsoluteSizeSpan(40), 0, msg.indexOf("人"), 0)
            builder.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF3F3F3F")),
                msg.indexOf("人"),
                msg.length - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            helper.setText(R.id.tv_person_num, builder)
            // Price is compared as text, so only the exact string "0.00" gets the green free
            // label; every other value clears the label.
            if (item.price =="0.00"){
                helper.setText(R.id.tv_bellow_bg,"免费")
                helper.setTextColor(R.id.tv_bellow_bg, Color.parseColor("#00B956"))
            } else {
                helper.setText(R.id.tv_bellow_bg, "")
            }
            ImageLoader.load(helper.getView(R.id.iv_icon), item.imageUrl, R.drawable.welfare_activity_default)
        }
    }
}
