/*
 * Lists the user's purchased courses with an empty view, and reloads them on every onStart, so
 * coming back to the screen refreshes the list. A tap opens PackageListActivity with that course's
 * title, product ID and pay time.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.user.UserManager
import kotlinx.android.synthetic.main.activity_package_list.*

/** 我的课程：已购买的课程，点开为其所含的课程 */
class MyCourseActivity : BaseActivity() {

    // Reuses the adapter type defined in PackageListActivity.
    private val courseAdapter = PackageListActivity.PackageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_list)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "我的课程"
        recy_list.layoutManager = LinearLayoutManager(this)
        recy_list.adapter = courseAdapter
        courseAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        courseAdapter.setOnItemClickListener { _, _, position ->
            val course = courseAdapter.data[position]
            startActivity(Intent(this, PackageListActivity::class.java)
                    .putExtra(PackageListActivity.EXTRA_TITLE, course.title)
                    .putExtra(PackageListActivity.EXTRA_PRODUCT_ID, course.productId)
                    .putExtra(PackageListActivity.EXTRA_PAY_UPDATETIME, course.payTime))
        }
    }

    override fun onStart() {
        super.onStart()
        // The request uses the stored user ID and exam goal, so a changed goal changes the list on
        // the next start.
        ApiClient.CourseApi.getMyCourses(UserManager.userId(), UserManager.getExamGoalId()) { courseAdapter.setNewData(it) }
    }
}
