/*
 * Shows the details of a course package. onCreate reads the product id, and initView then requests
 * the course detail. That request's callback fills the header, live and last-study sections and
 * stores the discount flag, and only then requests the class schedule. The schedule becomes a
 * three-level TreeNode hierarchy under one root and is drawn into ll_container. Two click handlers
 * ask the server for a playback address and open a video player, a live room or a web page
 * according to videoType.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.live.CCLiveSDKManager
import com.jallevo.app.qqk.live.LiveRoomActivity
import com.jallevo.app.qqk.live.WebVideoActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.NodeViewFactory
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView
import kotlinx.android.synthetic.main.activity_package_detail.*

/**
 * 套课介绍页
 */

class PackageDetailActivity : BaseActivity() {


    companion object {
        const val TAG = "ClassScheduleFragment"
        /**
         * Passed to NodeViewFactory as its type argument when the schedule tree is built.
         */
        const val TREETYPE = 1
    }

    // Created in onCreate before any request starts, so initTreeData always has a root to attach
    // to.
    lateinit private var root: TreeNode
    private var pid:String = ""
    private var isBuy:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_detail)
        root = TreeNode.root()
        // The caller must supply product_id; pid drives the detail request, the schedule request
        // and the tree factory.
        pid = intent.getStringExtra("product_id")
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener { this@PackageDetailActivity.finish() }
        toolbar_title.text = "课程详情"

        getCourseDetail()
    }

    /**
     * 获取课程详情
     */
    private fun getCourseDetail(){
        ApiClient.CourseApi.getCourseDetail(pid,UserManager.userId(),{ data ->
            initViewData(data)
            // isBuy is set before getClassSchedule runs, so NodeViewFactory receives the flag from
            // this response rather than the empty default.
            isBuy = data.discountFlag
            getClassSchedule(pid)
        })
    }
    private fun initViewData(data: CourseDetailResponse) {
        tv_package_title.text = data.title
        // startDate and endDate are strings converted with toInt(), so a non-numeric value throws
        // NumberFormatException.
        tv_date.text = "授课周期：${AppUtils.formatDate(data.startDate.toInt())}" +
                "-${AppUtils.formatDate(data.endDate.toInt())}" +
                "(共${data.lessonCount}课时)"
        // An empty liveStatus hides the live row. Otherwise the row is shown, status "1" shows the
        // closed label, "3" shows the open label and "2" hides the row again; any other value
        // leaves the labels as the layout set them.
        if (data.liveStatus.isNotEmpty()){
            rl_middle.visibility = View.VISIBLE
            if (data.liveDate.isNotEmpty()){
                tv_live_time.setText("最近直播开课："+ AppUtils.formatTime(data.liveDate.toInt()))
            }
            when(data.liveStatus){
            //1直播结束
            "1"->{
                tv_live_closestate.visibility = View.VISIBLE
                tv_live_openstate.visibility = View.GONE
            }
            "2"->{
                rl_middle.visibility = View.GONE
            }
            //3正在直播
            "3"->{
                tv_live_openstate.visibility = View.VISIBLE
                tv_live_closestate.visibility = View.GONE
            }
            }
        }else{
            rl_middle.visibility = View.GONE
        }

        // The listener is attached even when the row is hidden.
        rl_middle.setOnClickListener {
            getVideoUrl(data)
        }
        val lastStudy = data.lastStudy
        // The safe call makes a null lastStudy count as empty, which hides the resume row.
        if (lastStudy?.title.isNullOrEmpty()){
            rl_last_state.visibility = View.GONE
        }else{
            rl_last_state.visibility = View.VISIBLE
        }
        tv_last_title.text = lastStudy?.title

        tv_time.text = "有效期剩余："+ AppUtils.formatRemainingTime(data.validDays.toInt())
        tv_go_on.setOnClickListener({
            // A missing lastStudy sends empty strings for pid and mid.
            ApiClient.CourseApi.getLiveUrl(lastStudy?.pid ?: "", UserManager.userId(),lastStudy?.mid ?: "",{
                data->
                val url = if (data.videoUrl.isEmpty() ) data.fallbackUrl else data.videoUrl;
                // Only code "1" opens anything; other codes show the server message. A videoType
                // outside "1", "2", "3", "4" and "10" does nothing.
                if (data.code == "1") {
                    when (data.videoType) {
                        "1", "2" ->
                            VideoPlayerActivity.startVideo(this,lastStudy?.pid ?: "",lastStudy?.mid ?: ""
                            ,data.logId,data.studyTime,data.videoType,url,lastStudy?.title ?: "")
                        "3" ->
                            //支持CC直播
                            CCLiveSDKManager.enterCCRoom(this,data.roomId, data.roomUserId,data.roomType)
                        "4" -> startActivity(Intent(this, LiveRoomActivity::class.java)
                                .putExtra("roomID", data.roomId).putExtra("roomSign", data.roomSign))
                        "10" ->
                            //web直播
                            WebVideoActivity.openVideo(this,url,lastStudy?.pid ?: "",lastStudy?.mid ?: "",
                                    data.logId,data.videoType)
                    }
                }else{
                    AppUtils.showToast(data.message,this)
                }
            },{m,message->
                AppUtils.showToast(message,this)
            })
        })
    }
    private fun getVideoUrl(data:CourseDetailResponse){
        // This request sends liveId and courseType in place of the product and material ids, and
        // here only videoType "3" is handled.
        ApiClient.CourseApi.getLiveUrl(data.liveId,UserManager.userId(),data.courseType,
                { data->
                    if (data.code == "1") {
                        if (data.videoType == "3") {
                            //支持CC直播
                            CCLiveSDKManager.enterCCRoom(this,data.roomId, data.roomUserId,data.roomType)
                        }
                    }else{
                        AppUtils.showToast(data.message,this)
                    }
                },
                { m,message ->
                    AppUtils.showToast(message,this)
                }
        )
    }

    /**
     * 获取课表
     */
    private fun getClassSchedule(id: String) {
        ApiClient.CourseApi.getClassSchedule(id,{data ->
            if (data.isEmpty()) {
                empty_layout.visibility = View.VISIBLE
                return@getClassSchedule
            }
            initTreeData(data)
            initTreeView()
        })
    }

    private fun initTreeView() {
        val treeViewBinderFactory = NodeViewFactory(this,TREETYPE,pid,isBuy)
        // Each call adds a new TreeView to ll_container, so it runs once per schedule response.
        var view = TreeView(root, this, treeViewBinderFactory).view
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        view.layoutParams = lp
        ll_container.addView(view)
    }

    // Levels 0, 1 and 2 mark course, schedule and syllabus. A null children list is treated as
    // empty through orEmpty, and each node gets its children before it is attached to its parent.
    private fun initTreeData(data: ArrayList<CourseInfoResult>) {
        for (item in data) {
            val parent = TreeNode(item)
            parent.level = 0
            val schedules = item.children.orEmpty()
            for (schedule in schedules) {
                val node = TreeNode(schedule)
                node.level = 1
                val syllabuses = schedule.children.orEmpty()
                for (syllabus in syllabuses) {
                    val node2 = TreeNode(syllabus)
                    node2.level = 2
                    node.addChild(node2)
                }
                parent.addChild(node)
            }

            root.addChild(parent)
        }
    }


}
