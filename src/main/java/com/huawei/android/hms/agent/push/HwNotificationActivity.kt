/*
 * Routes a tapped push notification to a screen. A logged-out user is sent to EntryActivity;
 * otherwise the url_type and url_con query parameters of the launching URI pick the target
 * activity and its extra. jumpToActivity builds at most one intent, starts it, then finishes this
 * activity whether or not a target matched.
 */
package com.huawei.android.hms.agent.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.ExamActivity
import com.jallevo.app.qqk.welfare.ExamSignUpActivity

class HwNotificationActivity : BaseActivity() {
    companion object {
        const val TAG = "HwNotificationActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Login is checked before the URI is read, so a logged-out user's notification parameters
        // are never passed on to EntryActivity.
        if (!UserManager.isLogin()) {
            startActivity(Intent(this, EntryActivity::class.java))
            finish()
            return
        }

        val data = intent.data
        if (data != null) {
            // Either parameter may be null; a null url_type matches no branch in jumpToActivity.
            val urlType = data.getQueryParameter("url_type")
            val urlCon = data.getQueryParameter("url_con")
            Log.e(TAG, "----------->$urlType-------------->$urlCon")

            jumpToActivity(this, urlType, urlCon)
        }
    }

    // 根据推送参数跳转到对应页面
    private fun jumpToActivity(context: Context, type: String?, value: String?) {

        var intent: Intent? = null
        // Example: url_type "2" with url_con "shsh" opens AllCourseActivity with integer extra
        // type 2, "jp" gives 1 and "yh" gives 0. A type outside "0" to "5", or a url_con under "2"
        // outside the five listed values, leaves intent null.
        when (type) {
            "0" -> intent = Intent(context, MainActivity::class.java)

            "1" -> {
                intent = Intent(context, ExamSignUpActivity::class.java)
                // value goes in as a nullable String extra, so receivers must read examId,
                // courseId and KEY_URL as strings.
                intent.putExtra("examId", value)
            }
            "2" -> {
                when (value) {
                    "jp" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 1)
                    }
                    "shsh" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 2)
                    }
                    "yh" -> {
                        intent = Intent(context, AllCourseActivity::class.java)
                        intent.putExtra("type", 0)
                    }
                    "gkk" -> intent = Intent(context, PublicLiveCourseActivity::class.java)
                    "mock" -> intent = Intent(context, ExamActivity::class.java)
                }
            }
            "3" -> {
                intent = Intent(context, CourseDetailActivity::class.java)
                intent.putExtra("courseId", value)
            }
            "4" -> {
                intent = Intent(context, WebActivity::class.java)
                intent.putExtra("KEY_URL", value)
            }
            "5" -> {
                intent = Intent(context, VipExamActivity::class.java)
                intent.putExtra("courseId", value)
            }
        }
        if (intent != null) {
            context.startActivity(intent)
        }
        // Runs even when nothing was started, so an unmatched notification just closes this
        // screen.
        finish()
    }
}
