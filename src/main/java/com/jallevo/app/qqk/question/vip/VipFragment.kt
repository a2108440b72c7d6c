/*
 * Lists the user's VIP courses in a RecyclerView through a BaseQuickAdapter that shows only each
 * course's title, or an empty view when there are none. The list is reloaded from getVipCourses on
 * every onStart and replaces the adapter's data. Tapping a row opens VipExamActivity with that
 * course's id.
 */
package com.jallevo.app.qqk.question.vip

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.VipCourseResponse

/** 首页的 VIP 页：用户的 VIP 课程，点一门打开它的模拟试卷 */
class VipFragment : Fragment() {

    private val adapter = object : BaseQuickAdapter<VipCourseResponse, BaseViewHolder>(R.layout.item_vip_course) {
        override fun convert(helper: BaseViewHolder?, item: VipCourseResponse?) {
            helper?.setText(R.id.vip_course_title, item?.title)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_vip, container, false)
        val list = view.findViewById<RecyclerView>(R.id.vip_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.emptyView = inflater.inflate(R.layout.layout_empty_view, list, false)
        // position indexes adapter.data, the list that setNewData last installed, so the id
        // belongs to the tapped row.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(activity, VipExamActivity::class.java)
                    .putExtra(VipExamActivity.COURSE_ID, adapter.data[position].id))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart rather than onCreateView refreshes the courses each time the page
        // becomes visible again.
        ApiClient.QuestionApi.getVipCourses { adapter.setNewData(it) }
    }
}
