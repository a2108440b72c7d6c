/*
 * Shows a paged list of ads fetched through ApiClient.AdsApi and opens the screen each ad points
 * to when tapped. onStart loads page 1, and the adapter's load-more callback fetches later pages,
 * which getList either appends or marks as the end. bannerToDetail turns an item's linkType and
 * link into an in-app activity or a web page, then reports the tap with hitAdsRecord.
 * RecommendAdapter binds each AdsActivityResponse to one row.
 */
package com.jallevo.app.qqk.message

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import kotlinx.android.synthetic.main.fragment_recommend.*

class RecommendFragment : Fragment() {

    // Assigned only in initView, so getList's callback assumes onViewCreated has already run.
    private lateinit var recommendAdapter: RecommendAdapter
    // Holds the last page requested: onStart resets it to 1 and each load-more adds 1 before
    // fetching.
    private var pageNum = 1// 分页page

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        recommend_recy.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recommendAdapter = RecommendAdapter()
        recommend_recy.adapter = recommendAdapter
        // The page number is raised before the request, so after onStart loads page 1 the first
        // scroll to the end asks for page 2.
        recommendAdapter.setOnLoadMoreListener({
            pageNum++
            getList(pageNum)
        }, recommend_recy)
        // Shown by the adapter whenever its data list is empty.
        recommendAdapter.emptyView =
            LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null)

        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            val itemData = recommendAdapter.data[position]
            bannerToDetail(itemData)
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start reloads from page 1, and getList replaces whatever pages were shown before.
        pageNum = 1
        getList()
    }

    private fun getList(page: Int = 1) {
        ApiClient.AdsApi.loadAdsList("4", UserManager.getExamGoalId(), page.toString(), "10", "1", UserManager.userId()) {
            // Page 1 swaps in the whole list, and load-more is turned off if those items don't
            // fill the RecyclerView.
            if (page == 1) {
                recommendAdapter.setNewData(it)
                recommendAdapter.disableLoadMoreIfNotFullPage(recommend_recy)
            } else {
                // An empty later page ends paging; otherwise the items are appended and
                // loadMoreComplete lets the next scroll trigger again.
                if (it.size == 0) {
                    recommendAdapter.loadMoreEnd()
                } else {
                    recommendAdapter.addData(it)
                    recommendAdapter.loadMoreComplete()
                }
            }
        }
    }

    // linkType "1" routes inside the app by the link value, and any other linkType opens the link
    // in WebActivity.
    private fun bannerToDetail(response: AdsActivityResponse) {
        if (response.linkType == "1") {
            when (response.link) {
                "shsh" -> {
                    AllCourseActivity.launcher.startToActivity(activity!!, 2)
                }
                "gkk" -> {
                    startActivity(Intent(activity!!, PublicLiveCourseActivity::class.java))
                }
                "jp" -> {
                    AllCourseActivity.launcher.startToActivity(activity!!, 1)
                }
                "yh" -> {
                    AllCourseActivity.launcher.startToActivity(activity!!, 0)
                }
                "futk" -> {}
                else -> {
                    // The id is the second piece after splitting on "_", so "mock_12" gives
                    // ["mock", "12"] and passes "12" as examId.
                    if (response.link.contains("mock_")) {
                        val list = response.link.split("_")
                        startActivity(Intent(activity, ExamSignUpActivity::class.java).putExtra("examId", list[1]))
                    } else if (response.link.contains("vip_")) {
                        val list = response.link.split("_")
                        startActivity(Intent(activity, VipExamActivity::class.java).putExtra("courseId", list[1]))
                    } else {
                        // Any other link is taken as a course id as it stands.
                        startActivity(Intent(activity, CourseDetailActivity::class.java).putExtra("courseId", response.link))
                    }
                }
            }

        } else {
            WebActivity.start(activity!!, response.link)
        }
        // Runs after every branch, including "futk", which opens nothing; the empty callback
        // ignores the result.
        ApiClient.AppApi.hitAdsRecord(response.id, UserManager.userId()) {}
    }

    class RecommendAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_recommend_layout) {
        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {
            val icon = helper.getView<ImageView>(R.id.iv_icon)
            ImageLoader.load(icon, item.imageUrl, R.drawable.question_banner_default)
            helper.setText(R.id.item_title_tv, item.title)
            helper.setText(R.id.time_tv, item.time)
            // Both branches set visibility because row views are reused, so a dot left visible
            // from an unread item would otherwise stay on a read one.
            if (item.isRead == "0") {
                helper.setVisible(R.id.message_unread, true)
            } else {
                helper.setVisible(R.id.message_unread, false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
