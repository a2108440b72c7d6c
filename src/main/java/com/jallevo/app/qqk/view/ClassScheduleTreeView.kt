/*
 * Binds one row of the course schedule tree, showing its CourseInfoResult title indented by tree
 * level. Only rows at level 2 react when toggled. If isBuy is "0", a toast asks the user to buy
 * first. Otherwise getLiveUrl fetches the lesson's playback data, and its code and videoType
 * decide which screen opens.
 */
package com.jallevo.app.qqk.view

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.course.CourseInfoResult
import com.jallevo.app.qqk.course.VideoPlayerActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.live.CCLiveSDKManager
import com.jallevo.app.qqk.live.LiveRoomActivity
import com.jallevo.app.qqk.live.WebVideoActivity
import com.jallevo.app.qqk.user.UserManager
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/** 课程表的一行（章、节、课时）：点课时按其类型打开录播、网页课、CC 或百家云直播；未购买时提示先购买 */
class ClassScheduleTreeView(itemView: View, val mContext: FragmentActivity, val productId: String, val isBuy: String) :
    BaseNodeViewBinder(itemView) {

    override fun getLayoutId(): Int {
        return R.layout.item_class_schedule
    }

    override fun bindView(treeNode: TreeNode) {
        val item = treeNode.value as CourseInfoResult
        itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        // The indent is 48 pixels per level, so a level-2 row starts 96 pixels in.
        itemView.setPadding(treeNode.level * 48, 0, 0, 0)
    }

    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        if (treeNode.level != 2) return
        if (isBuy == "0") {
            AppUtils.showToast("请先购买课程", mContext)
            return
        }
        val lesson = treeNode.value as CourseInfoResult
        ApiClient.CourseApi.getLiveUrl(productId, UserManager.userId(), lesson.id, { data ->
            val url = if (data.videoUrl.isEmpty()) data.fallbackUrl else data.videoUrl
            // Checked in order. A code other than "1" shows the server's message and opens
            // nothing. Type "3" calls enterCCRoom, "4" opens LiveRoomActivity with the room id and
            // sign, "10" opens WebVideoActivity, and any other type opens VideoPlayerActivity with
            // the stored study time.
            when {
                data.code != "1" -> AppUtils.showToast(data.message, mContext)
                data.videoType == "3" -> CCLiveSDKManager.enterCCRoom(mContext, data.roomId, data.roomUserId, data.roomType)
                data.videoType == "4" -> mContext.startActivity(Intent(mContext, LiveRoomActivity::class.java)
                        .putExtra("roomID", data.roomId).putExtra("roomSign", data.roomSign))
                data.videoType == "10" -> WebVideoActivity.openVideo(mContext, url, productId, lesson.id, data.logId, data.videoType)
                else -> VideoPlayerActivity.startVideo(mContext, productId, lesson.id, data.logId, data.studyTime, data.videoType, url, lesson.title)
            }
        }, { _, message -> AppUtils.showToast(message, mContext) })
    }
}
