package com.jallevo.app.qqk.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.flyco.tablayout.listener.CustomTabEntity
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseCenterFragment
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.CourseTabEntity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.CheckVersionUpdateResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.message.MessageCenterActivity
import com.jallevo.app.qqk.question.QuestionBankFragment
import com.jallevo.app.qqk.question.vip.VipExamActivity
import com.jallevo.app.qqk.question.vip.VipFragment
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.UserCenterActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.CustomDialog
import com.jallevo.app.qqk.view.NewVersionDialog
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.jallevo.app.qqk.welfare.WelfareFragment
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    private lateinit var questionFragment: QuestionBankFragment
    private lateinit var courseCenterFragment: CourseCenterFragment
    private lateinit var welfareFragment: WelfareFragment
    private lateinit var vipFragment: VipFragment
    private lateinit var fragmentArray: ArrayList<Fragment>
    private val titles = arrayOf("题库", "直播", "VIP", "福利")
    private val tabEntities = ArrayList<CustomTabEntity>()
    private var lastBackPressTime: Long = 0
    private lateinit var updateDialog: NewVersionDialog

    private val baseDataHandler = Handler(BaseDataCallback)

    companion object {
        const val MSG_LOAD_BASE_DATA = 10
        private const val OPEN_USER_CENTER = 0
        private const val OPEN_EXAM_GOAL = 1
    }

    private val iconSelect = intArrayOf(
            R.mipmap.home_question_true,
            R.mipmap.home_course_true,
            R.mipmap.home_vip_true,
            R.mipmap.home_welfare_true
    )

    private val iconUnSelect = intArrayOf(
            R.mipmap.home_question_false,
            R.mipmap.home_course_false,
            R.mipmap.home_vip_false,
            R.mipmap.home_welfare_false
    )

    private class MessageHandler : Handler.Callback {
        override fun handleMessage(msg: Message?): Boolean {
            when (msg?.what) {
                MSG_LOAD_BASE_DATA -> {
                }
            }
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBusUtil.register(this)

        initFragments()

        findViewById<ImageView>(R.id.toolbar_user).setOnClickListener {
            startActivityForResult(Intent(this, UserCenterActivity::class.java), OPEN_USER_CENTER)
        }
        requestPermissions()
        toolbar_title.text = UserManager.getExamGoalName()
        // A disabled view does not fire its click listener, so only the pay app types listed here
        // can open ExamGoalActivity from the title.
        toolbar_title.isEnabled = UserManager.getPayAppType() == "6"||UserManager.getPayAppType() == ""
        if (UserManager.getPayAppType() == "3" || UserManager.getPayAppType() == "4"
                || UserManager.getPayAppType() == "9" || UserManager.getPayAppType() == "8"
                || UserManager.getPayAppType() == "12") {
            toolbar_title.setCompoundDrawables(null, null, null, null)
        }

        toolbar_title.setOnClickListener {
            startActivityForResult(Intent(this, ExamGoalActivity::class.java), OPEN_EXAM_GOAL)
            overridePendingTransition(R.anim.down_to_up, 0)
        }
        findViewById<ImageView>(R.id.toolbar_message).setOnClickListener {
            startActivity(Intent(this, MessageCenterActivity::class.java))
        }

        baseDataHandler.sendEmptyMessage(MSG_LOAD_BASE_DATA)

        showDialogInfo()
        // Must be assigned here, in onCreate. onStart, which runs afterwards, may call
        // checkVerUpdate, whose callback reads updateDialog.
        updateDialog = NewVersionDialog(this, R.style.CustomDialog)

    }


    /**
     * 初始化Fragment
     */
    private fun initFragments() {
        questionFragment = QuestionBankFragment()
        courseCenterFragment = CourseCenterFragment()
        vipFragment = VipFragment()
        welfareFragment = WelfareFragment()

        fragmentArray = arrayListOf(
                questionFragment,
                courseCenterFragment,
                vipFragment,
                welfareFragment
        )
        (0 until titles.size).mapTo(tabEntities) { CourseTabEntity(titles[it], iconSelect[it], iconUnSelect[it]) }
        // titles, iconSelect, iconUnSelect and fragmentArray are indexed in parallel, so they must
        // keep the same order and length. Index 2 is the VIP tab, which setCurrentTab(2) relies on
        // elsewhere.
        navigation.setTabData(tabEntities, this, R.id.container, fragmentArray)

    }

    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity becomes visible, so these requests repeat after
        // each return from another screen.
        recordStudy()
        ApiClient.LoginApi.fetchUserInfo { info ->
            UserManager.setUserInfo(info)
            toolbar_title.text = UserManager.getExamGoalName()
        }
        setUnreadMessage()
        ApiClient.ExamApi.updatePushTokenRegID(UserManager.getPushTokenRegID()) { }
        if (!UserManager.getCheckUpdate()) {
            checkVerUpdate()
        }
    }

    /**
     * 检测更新
     */
    private fun checkVerUpdate() {
        ApiClient.AppApi.checkVersionUpdate(AppUtils.getVersionCode(this).toString(), UserManager.getPayAppType()) { info ->
            Log.e("MainActivity", "----原下载地址-->" + info.downloadUrl)
            // versionCode is parsed as a decimal Int; a non-numeric value makes toInt() throw. An
            // update is offered only when it is strictly newer than the installed build and a URL
            // exists.
            if (info.versionCode.toInt() > AppUtils.getVersionCode(this@MainActivity) && info.downloadUrl.isNotEmpty()) {
                updateDialog.setUpdateInfo(info.updateInfo)
                // Any value other than "0" makes the update mandatory.
                updateDialog.setMustUpdate(info.forceUpdate != "0")
                updateDialog.setUpdateClick {
                    downloadApk(info)
                }
                updateDialog.show()
                // This flag is set only once the dialog is shown, and onStart then skips the
                // check. It is cleared again only on the double-back exit, so the update dialog
                // appears at most once until then.
                UserManager.setCheckUpdate(true)
            }
        }
    }

    /**
     * 下载apk
     */
    private fun downloadApk(data: CheckVersionUpdateResponse) {
        val sdPath = Environment.getExternalStorageDirectory()
        val apkPath = sdPath.absolutePath + "/download/" + "QQK" + "_" + data.versionName + ".apk"
        // Worked example: a download URL of "pkg/app.apk" gives the base "pkg/app", so flavor
        // "QQK" on channel "5" downloads "pkg/app-xiaomi.apk". removeSuffix leaves a URL without
        // ".apk" unchanged. Unmatched channels use the server URL as given.
        val baseUrl = data.downloadUrl.removeSuffix(".apk")
        // 按应用类型和渠道选择对应的安装包地址
        val downloadUrl = when (BuildConfig.FLAVOR) {
            "QQK" -> {
                when (AppUtils.getChannel()) {
                    "5" -> baseUrl + "-" + "xiaomi" + ".apk"
                    "1" -> baseUrl + "-" + "huawei" + ".apk"
                    "3" -> baseUrl + "-" + "vivo" + ".apk"
                    else -> data.downloadUrl
                }
            }
            else -> {
                when (AppUtils.getChannel()) {
                    "1" -> baseUrl + "-huawei.apk"
                    else -> data.downloadUrl
                }
            }
        }
        DownloadUtils.download(downloadUrl, apkPath, object : OnDownloadListener {
            override fun onDownloadSuccess() {
                AppUtils.installApk(this@MainActivity, apkPath)
            }

            override fun onDownloading(isDown: Boolean, progress: Int) {
                Log.e("SettingActivity", "---------------->$progress-------------------->$isDown")
                // isDown true closes the dialog. Otherwise the progress value is passed to it.
                if (isDown) {
                    updateDialog.dismiss()
                } else {
                    updateDialog.setUpdateProgress(progress)
                }
            }

            override fun onDownloadFailed() {
                AppUtils.showToast("更新失败，请重试", this@MainActivity)
            }
        })
    }

    /**
     * 矫正红点
     */
    private fun setUnreadMessage() {
        ApiClient.AppApi.getMessageUnread(UserManager.userId()) {
            // Only the exact string "0" hides the red dot.
            if (it.unreadCount == "0") {
                findViewById<ImageView>(R.id.iv_msg_red_icon).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_msg_red_icon).visibility = View.VISIBLE
            }
        }
    }


    /**
     * 记录用户今日学习
     */
    private fun recordStudy() {
        ApiClient.AppApi.recordStudy(UserManager.userId()) { }
    }

    /**
     * 显示弹窗消息
     */
    private fun showDialogInfo() {
        ApiClient.AdsApi.loadAdsList("4", UserManager.getExamGoalId(), "1", "1", "1", UserManager.userId()) {
            // Only the first ad in the list is considered. An empty list shows nothing.
            if (it.size != 0 && it[0].id != UserManager.getDialogCode()) {
                showDialog(it[0])
            }
        }
    }

    /**
     * 弹窗弹出
     */
    private fun showDialog(data: AdsActivityResponse) {
        // The id is saved before the dialog is shown. It counts as seen even if the user closes
        // the dialog without tapping it, and the same first ad is never shown twice.
        UserManager.saveDialogCode(data.id)
        val dialog = CustomDialog(this, R.style.CustomDialog)
        dialog.setDialogIcon(data.imageUrl)
        dialog.setDialogTitle(data.title)
        dialog.setOnClickListener { bannerToDetail(data) }
        dialog.show()
    }

    /**
     * 跳转到详情界面
     */
    private fun bannerToDetail(data: AdsActivityResponse) {
        // Only linkType "1" is routed inside the app. Every other type opens the link in
        // WebActivity.
        if (data.linkType == "1") {
            when (data.link) {
                "yh" -> AllCourseActivity.launcher.startToActivity(this, 0)
                "gkk" -> startActivity(Intent(this, PublicLiveCourseActivity::class.java))
                "jp" -> AllCourseActivity.launcher.startToActivity(this, 1)
                "futk" -> navigation.setCurrentTab(2)
                "shsh" -> AllCourseActivity.launcher.startToActivity(this, 2)
                else -> if (data.link.contains("mock_")) {
                    // Worked example: "mock_123" splits into ["mock", "123"], so ids[1] is "123".
                    val ids = data.link.split("_")
                    startActivity(Intent(this, ExamSignUpActivity::class.java).putExtra("examId", ids[1]))
                } else if (data.link.contains("vip_")) {
                    val ids = data.link.split("_")
                    startActivity(Intent(this, VipExamActivity::class.java).putExtra("courseId", ids[1]))
                }else {
                    startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", data.link))
                }
            }
        } else {
            WebActivity.start(this, data.link)
        }
        // The hit is recorded for every route taken above.
        ApiClient.AppApi.hitAdsRecord(data.id, UserManager.userId()) { }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // RESULT_OK from the user center closes this activity.
            OPEN_USER_CENTER -> if (resultCode == Activity.RESULT_OK) this.finish()
            OPEN_EXAM_GOAL -> if (resultCode == Activity.RESULT_OK) toolbar_title.text = UserManager.getExamGoalName()
        }
    }


    @SuppressLint("CheckResult")
    /**
     * 权限获取
     */
    private fun requestPermissions() {
        val rxPermission = RxPermissions(this@MainActivity)
        rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe { permission ->
                    if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                        val msg = getString(R.string.permission_title)
                        DialogHelper.showConfirm(this, msg) { AppUtils.openAppSettings(this) }
                    }
                }
    }

    /**
     * 监听back键
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            val currentTime = System.currentTimeMillis()
            // Worked example: a press at t shows the hint and stores t. A second press at t+1500
            // ms exits, while one at t+2500 ms only shows the hint again. The first press is
            // consumed.
            if ((currentTime - lastBackPressTime) > 2000) {
                AppUtils.showToast("再按一次退出程序", this)
                lastBackPressTime = currentTime
                return true
            }
            this.finish()
            // Clearing the flag lets the next launch check for updates again.
            UserManager.setCheckUpdate(false)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 接收eventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<Int>) {
        when (event.code) {
            // Event code 3 switches to the VIP tab at index 2.
            3 -> {
                navigation.setCurrentTab(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the register call in onCreate.
        EventBusUtil.unregister(this)
    }
}
