/*
 * Shows three course-list pages under sliding tabs. Each page is a CourseTabFragment whose "type"
 * argument is its tab index, 0 to 2, and the launch extra picks which page opens.
 */
package com.jallevo.app.qqk.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import kotlinx.android.synthetic.main.activity_all_course.*

/** 全部课程：优惠套餐、精品单班、直播单班三个列表，打开时停在 type 所指的一个 */
class AllCourseActivity : BaseActivity() {

    companion object launcher {
        const val EXTRA_TYPE = "type"

        fun startToActivity(activity: Activity, type: Int) {
            activity.startActivity(Intent(activity, AllCourseActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }

    private val titles = arrayOf("优惠套餐", "精品单班", "直播单班")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_course)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "全部课程"
        val fragments = ArrayList<Fragment>()
        // Each fragment's type equals its index in titles, so type 1 is the second tab.
        titles.indices.mapTo(fragments) { type -> CourseTabFragment().apply { arguments = Bundle().apply { putInt("type", type) } } }
        tab_layout.setViewPager(vp, titles, this, fragments)
        // This is set after the pager is bound, so it selects among the pages just added. The
        // extra defaults to 0.
        vp.currentItem = intent.getIntExtra(EXTRA_TYPE, 0)
    }
}
