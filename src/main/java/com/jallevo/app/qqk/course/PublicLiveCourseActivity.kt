package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.FreeLiveActivity
import kotlinx.android.synthetic.main.activity_free_live.*

/** 公开课：备考目标下的直播课，点开为课程详情 */
class PublicLiveCourseActivity : BaseActivity() {

    private val liveAdapter = FreeLiveActivity.FreeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_live)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "公开课"
        free_recy.layoutManager = LinearLayoutManager(this)
        free_recy.adapter = liveAdapter
        liveAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", liveAdapter.data[position].id))
        }
    }

    // Loaded in onStart, so the list refreshes every time the screen returns from a course detail.
    override fun onStart() {
        super.onStart()
        // Live courses (100) in default order, first page only, free and paid alike because isFree
        // is empty, isLive 1, and no grade filter.
        ApiClient.CourseApi.CatalogApi.getPackageList("100", "default", "1", "", "1", "", UserManager.getExamGoalId()) {
            liveAdapter.setNewData(it.packages)
        }
    }
}
