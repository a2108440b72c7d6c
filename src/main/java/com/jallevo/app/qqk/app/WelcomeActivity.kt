/*
 * Splash screen that starts two ad fetches, connects to HMS for channel "1", sets the pay app type
 * from the build flavor, and then decides where the user goes next. A single Handler drives the
 * flow: onResume posts MSG_LOAD_AD after 3000 ms, and showAdImage then either posts MSG_NEXT_STEP
 * or starts MSG_UPDATE_TIMER, which reposts itself once a second until the countdown ends. The
 * ad-list callback writes imageAd, and showAdImage reads it later, so an ad that has not arrived
 * within the wait is skipped. Push tags are set on each path that opens MainActivity.
 */
package com.jallevo.app.qqk.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.network.service.AdService
import com.jallevo.app.qqk.crypto.ApiClient.AppApi
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.xf.pushsdk.PushClient
import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BaseActivity() {
    // Holds the first entry of fetchAdsList. It stays null if that list is empty or the callback
    // has not run before MSG_LOAD_AD is handled.
    private var imageAd: AdsActivityResponse? = null

    private fun setTags() {
        val tags = HashSet<String>()
        // Only these seven goal ids add a goal tag and a MiPush tag. Any other id leaves just the
        // build tag for JPush.
        when (UserManager.getExamGoalId()) {
            "3" -> {
                tags.add("xiangcun" )
                PushClient.getMiPushClient().setTag(this, "xiangcun")
            }
            "4" -> {
                tags.add("linchuang")
                PushClient.getMiPushClient().setTag(this, "linchuang")
            }
            "6" -> {
                tags.add("zhyaoshi")
                PushClient.getMiPushClient().setTag(this, "zhyaoshi")
            }
            "7" -> {
                tags.add("xyaoshi")
                PushClient.getMiPushClient().setTag(this, "xyaoshi")
            }
            "8" -> {
                tags.add("zhongyi")
                PushClient.getMiPushClient().setTag(this, "zhongyi")
            }
            "9" -> {
                tags.add("zhongxiyi")
                PushClient.getMiPushClient().setTag(this, "zhongxiyi")
            }
            "12" -> {
                tags.add("hushi")
                PushClient.getMiPushClient().setTag(this, "hushi")
            }
        }
        // 添加分包 tag
        if (!AppUtils.isDebug(this)) {
            tags.add("release" )
        } else{
            tags.add("debug" )
        }
        // The exam goal id is also passed as the JPush sequence number, so it must be numeric;
        // toInt throws NumberFormatException otherwise.
        JPushInterface.setTags(this, UserManager.getExamGoalId().toInt(), tags)
        AppApi.track("login") {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // The splash image comes from the first result of this fetch. The isDestroyed check stops
        // a late callback from loading into a finished activity.
        AdService.fetchAds("1", "1", "1", "") {
            if (it.isNotEmpty() && !isDestroyed) {
                ImageLoader.load(tv_splash, it.get(0).imageUrl)
            }
        }

        // Check for ad.
        AdService.fetchAdsList {
            if (it.isNotEmpty()) {
                imageAd = it.get(0)
            }
        }

        if ("1" == AppUtils.getChannel()) {
            // Connect to HMS service, then do the initialization work.
            HMSAgent.connect(this, object : ConnectHandler {
                override fun onConnect(resultCode: Int) {

                    Log.e(TAG, "-----connect------------->" + resultCode)
                    // A result code of 0 counts as a successful connection; only then are the
                    // update check and token request made.
                    if (resultCode == 0) {
                        // Do initialization.

                        // 检查App升级新版本
                        HMSAgent.checkUpdate(this@WelcomeActivity, CheckUpdateCallback)

                        HMSAgent.Push.getToken(GetTokenCallback)
                    }
                }
            })
        }

        initPayAppType()

        Log.e(TAG, "-- 手机设备---->" + Build.MANUFACTURER)
    }

    private fun initPayAppType() {
        // Each flavor maps to a pay app type. "QQK" and any flavor not listed leave the stored
        // value unchanged.
        when (BuildConfig.FLAVOR) {
            "QQKDoctor" -> UserManager.setPayAppType("6")
            "QQKChDoctor" -> UserManager.setPayAppType("8")
            "QQK" -> {
            }
            "QQKClinical" -> UserManager.setPayAppType("4")
            "QQKNurse" -> UserManager.setPayAppType("12")
            "QQKVillage" -> UserManager.setPayAppType("3")
            "QQKChWeDoctor" -> UserManager.setPayAppType("9")
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the 3 s splash wait. The same message is posted again on every resume.
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 3000)
    }

    override fun onPause() {
        super.onPause()
        // Clears every pending message, including a running countdown. After the next resume the
        // flow restarts from MSG_LOAD_AD, so the countdown begins again at 3.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showAdImage() {

        // Maybe we haven't finished loading ad,
        // just go to home or login screen.
        if (!UserManager.isLogin() || !UserManager.hasExamGoal() || null == imageAd) {
            // Users who are not logged in, have no exam goal, or have no ad yet go straight to the
            // routing step.
            handler.sendEmptyMessage(MSG_NEXT_STEP)
            return
        }

        // The local copy lets the null check smart-cast the mutable property.
        val ad = imageAd
        if (null != ad) {
            ImageLoader.load(tv_splash, ad.imageUrl)
            tv_splash.setOnClickListener {
                handler.removeMessages(MSG_UPDATE_TIMER)
                setTags()
                // MainActivity is started before the ad target, so the target opens above it and
                // Back returns to MainActivity.
                startActivity(Intent(this, MainActivity::class.java))
                onAdClick(ad)
                finish()
            }
        }

        welcome_jump.visibility = View.VISIBLE
        welcome_jump.setOnClickListener {
            handler.removeMessages(MSG_UPDATE_TIMER)
            setTags()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // arg1 is the tick counter, starting at 0, and arg2 is the total number of seconds.
        val msg = handler.obtainMessage(MSG_UPDATE_TIMER, 0, 3)
        handler.sendMessage(msg)
    }

    private fun updateJumpTimer(counter: Int, totalSeconds: Int) {

        // With a total of 3, the messages carry counters 0, 1, 2 and 3. The button shows 3, 2 and
        // 1 at one-second steps, and the fourth message (leftTime 0) opens MainActivity about 3 s
        // after the ad appears.
        val leftTime: Int = totalSeconds - counter

        // Time is out, go to main screen.
        if (leftTime <= 0) {
            setTags()

            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }

        // Otherwise we need to go on updating jump button.
        welcome_jump.text = getString(R.string.format_jump, leftTime)
        val newMsg = handler.obtainMessage(MSG_UPDATE_TIMER, counter + 1, totalSeconds)
        handler.sendMessageDelayed(newMsg, 1000)
    }

    private fun onAdClick(item: AdsActivityResponse) {

        // Link type "1" opens an in-app screen chosen by the link. Any other type opens the link
        // in WebActivity with the ad description.
        if ("1" == item.linkType) {
            // 商品
            when (item.link) {
                "yh" -> AllCourseActivity.launcher.startToActivity(this, 0)
                "jp" -> AllCourseActivity.launcher.startToActivity(this, 1)
                "shsh" -> AllCourseActivity.launcher.startToActivity(this, 2)
                "gkk" -> startActivity(Intent(this, PublicLiveCourseActivity::class.java ))
                else -> {
                    if (item.link.contains("mock_")) {
                        // For a link such as "mock_42", index 1 of the split gives "42" as the
                        // examId.
                        val ids: List<String> =  item.link.split("_")
                        startActivity(Intent(this, ExamSignUpActivity::class.java).putExtra("examId", ids.get(1)  ))
                    } else if (item.link.contains("vip_")) {
                        val ids: List<String> =  item.link.split("_")
                        startActivity(Intent(this, VipExamActivity::class.java).putExtra("courseId", ids.get(1)))
                    } else {
                        // Any link not matched above is used directly as a course id.
                        startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", item.link))
                    }
                }
            }
        } else {
            WebActivity.start(this, item.link, true, item.description)
        }
    }

    // Message codes it does not recognise return false, so the Handler's default handling gets
    // them.
    private val handler: Handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_NEXT_STEP -> {
                // A logged-in user with an exam goal gets tags and MainActivity. One without a
                // goal picks a goal first, with MainActivity as the target afterwards. A
                // logged-out user goes to EntryActivity, and the splash finishes in all three
                // cases.
                if (UserManager.isLogin()) {
                    if (UserManager.hasExamGoal()) {
                        setTags()
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this, ExamGoalActivity::class.java)
                                .putExtra(ExamGoalActivity.KEY_TARGET, ExamGoalActivity.TARGET_MAIN))
                    }
                } else {
                    startActivity(Intent(this, EntryActivity::class.java))
                }
                finish()
            }
            MSG_LOAD_AD -> showAdImage()
            MSG_UPDATE_TIMER -> updateJumpTimer(msg.arg1, msg.arg2)
            else -> return@Callback false
        }
        true
    })

    companion object {
        const val TAG = "WelcomeActivity"

        private const val MSG_NEXT_STEP = 0
        private const val MSG_LOAD_AD = 1
        private const val MSG_UPDATE_TIMER = 2
    }
}
