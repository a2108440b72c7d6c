/*
 * Shows one mock exam's detail and sign-up state, keyed by the examId extra, and lets the user
 * sign up, enter the exam, set a reminder or open the linked course. onCreate reads the id, builds
 * the toolbar, session list and reminder switch, and may resubmit answers stored in UserManager.
 * onStart runs after onCreate and on every return to the screen, so the detail is fetched again
 * each time. initDataInfo redraws the labels and main button from each response and rebinds click
 * handlers that capture that response, so taps act on the latest fetched detail.
 */
package com.jallevo.app.qqk.welfare

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.app.DialogHelper
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.user.UserManager
import kotlinx.android.synthetic.main.activity_exam_sign_up.*

/**
 * 福利模考报名
 */
class ExamSignUpActivity : BaseActivity() {

    // Created in initView during onCreate; initDataInfo uses it only after the detail request made
    // in onStart returns, so it is always initialised by then.
    private lateinit var examTimeAdapter: ExamTimeAdapter

    companion object {
        const val TAG = "ExamSignUpActivity"
        const val EXAM_ID = "examId"
    }

    private var examId = ""

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_sign_up)
        // Read before initView because the adapter, the reminder flag and every API call key on
        // this id.
        examId = intent.getStringExtra(EXAM_ID)
        initView()
    }

    @SuppressLint("ResourceAsColor")
    private fun initView() {
        toolbar_back.setOnClickListener { finish() }
        tv_right.text = "帮助"
        tv_right.visibility = View.VISIBLE
        tv_right.setTextColor(resources.getColor(R.color.color_FF333333))
        examTimeAdapter = ExamTimeAdapter(examId)
        exam_recy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        exam_recy.adapter = examTimeAdapter
        // The stored flag is applied before the listener is attached, so restoring the switch does
        // not call the server.
        btn_clock.isChecked = UserManager.getJPushRemind(examId)
        btn_clock.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val appType = if (AppUtils.isDebug(this)) {
                    "debug"
                } else {
                    "release"
                }
                // On success the settings prompt is shown and the flag is saved. On failure the
                // switch is unchecked, which fires this listener again with false and so calls
                // cancelAlarm.
                ApiClient.ExamApi.setAlarm(examId, appType, {
                    showDialog()
                    UserManager.setJPushRemind(examId, true)
                }, { _, message ->
                    btn_clock.isChecked = false
                    AppUtils.showToast(message, this)
                })
            } else {
                // The local flag is cleared only when the cancel request succeeds.
                ApiClient.ExamApi.cancelAlarm(examId, {
                    UserManager.setJPushRemind(examId, false)
                })
            }
        }

        rl_all_exam.setOnClickListener { startActivity(Intent(this, ExamActivity::class.java)) }

        // 提交模考答案
        val mCurrentTimeMillis = System.currentTimeMillis()
        // Stored answers are treated as stale after one hour. Both times are cut to whole seconds
        // first. For example, a stamp of 10:00:00 and a current time of 11:00:01 give 3601 > 3600,
        // so the paper id and answer time are reset.
        if (mCurrentTimeMillis / 1000 - UserManager.getUserAnswerTimeStamp() / 1000 > 60 * 60) {
            UserManager.setPaperID("")
            UserManager.setUserAnswerTime(0)
        } else {
            // Answers are submitted only when a paper id, a nonzero answer time and a non-empty
            // answer list are all present.
            if (UserManager.getPaperID().isBlank()) return
            if (UserManager.getUserAnswerTime() != 0) {
                if (UserManager.getExamAnswerList().isEmpty()) return
                ApiClient.QuestionApi.submitExamAnswer(UserManager.getExamAnswerList(), UserManager.getPaperID(),
                        UserManager.getUserAnswerTime(),
                        ExamSignUpNoopAction, ExamSignUpResultAction, ExamSignUpNoopAction)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ApiClient.LoginApi.fetchUserInfo(SaveUserInfoAction)
        getDetailInfo()
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    private fun getDetailInfo() {
        ApiClient.ExamApi.getDetail(examId, {
            initDataInfo(it)
        })
    }

    @SuppressLint("ResourceAsColor", "SetTextI18n")
    private fun initDataInfo(response: ExamInfoDetailResponse) {
        // Only type "0" gets the first title; any other value, including null, gets the second.
        toolbar_title.text = if (response.type == "0") "专项模考" else "套卷模考"

        exam_title.text = response.title
        val timeStr = "考试时间：${response.examTime}"
        val spannable = SpannableString(timeStr)
        // Index 5 is the length of the "考试时间：" prefix, so only the time value is coloured.
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#09C972")), 5, timeStr.length, 0)
        tv_time.text = spannable

        examTimeAdapter.setNewData(response.timeList)
        examTimeAdapter.setType(response.type)

        // The count shown is signUpCount + baseCount. For example, 120 and 30 give "已有150人报名", and
        // the span from index 2 to "人" colours "150". A non-numeric count throws in toInt.
        val peopleStr = "已有${(response.signUpCount.toInt() + response.baseCount.toInt())}人报名"
        val spanPeople = SpannableString(peopleStr)
        spanPeople.setSpan(ForegroundColorSpan(Color.parseColor("#FF151515")), 2, peopleStr.indexOf("人"), 0)
        tv_people.text = spanPeople

        // A courseId of "0" means no linked course, so the course line and the buy button are
        // hidden.
        if (response.courseId == "0") {
            tv_course_info.visibility = View.GONE
            tv_buy.visibility = View.GONE
            line_buy.visibility = View.GONE
        } else {
            line_buy.visibility = View.VISIBLE
            tv_buy.visibility = View.VISIBLE
            tv_course_info.visibility = View.VISIBLE
        }
        val courseStr = "解析:${response.analysis},仅需${response.price}钻石"
        val spannableCourse = SpannableString(courseStr)
        // The span runs from just after "需" to just before "钻", which covers the price. For
        // "解析:x,仅需30钻石" it colours "30".
        spannableCourse.setSpan(ForegroundColorSpan(Color.parseColor("#FFFF5900")), courseStr.indexOf("需") +1, courseStr.indexOf("钻"), 0)
        tv_course_info.text = spannableCourse

        tv_buy.setOnClickListener {
            startActivity(Intent(this, CourseDetailActivity::class.java)
                    .putExtra("courseId", response.courseId))
        }
        // 0--预约 1--报名中 2--开考 3--结束
        when (response.status) {
            "1" -> {
                // Status "1" is sign-up open. Status "0" and unknown values leave the button as it
                // was, and "3" does not touch isEnabled.
                if (response.signUpStatus == "1") {
                    btn_sign_up.text = "免费报名"
                    btn_sign_up.setTextColor(resources.getColor(R.color.color_white))
                    btn_sign_up.background = resources.getDrawable(R.drawable.item_gridview_select)
                    btn_sign_up.isEnabled = true
                } else {
                    btn_sign_up.text = "等待开考"
                    btn_sign_up.setTextColor(resources.getColor(R.color.color_CCCCCC))
                    btn_sign_up.background = resources.getDrawable(R.drawable.exam_sign_up_unable)
                    btn_sign_up.isEnabled = false
                }
            }
            "2" -> {
                btn_sign_up.setTextColor(resources.getColor(R.color.color_white))
                btn_sign_up.background = resources.getDrawable(R.drawable.item_gridview_select)
                btn_sign_up.isEnabled = true
                btn_sign_up.text = if (response.signUpStatus == "0") "模考进行中" else "模考进行中,进入考场"
            }
            "3" -> {
                btn_sign_up.text = "模考结束"
                btn_sign_up.setTextColor(resources.getColor(R.color.color_CCCCCC))
                btn_sign_up.background = resources.getDrawable(R.drawable.exam_sign_up_unable)
            }
            else -> {
            }
        }

        // Only the three status and signUpStatus pairs below react to a tap; any other pair does
        // nothing.
        btn_sign_up.setOnClickListener {
            if (response.status == "1" && response.signUpStatus == "1") {
                signUp()
            }
            if (response.status == "2" && response.signUpStatus == "1") {
                // joinNum here is baseCount + virtualCount, not the signUpCount-based total shown
                // in tv_people.
                startActivity(Intent(this, ExamStartActivity::class.java)
                        .putExtra("ARG_EXAM_ID", examId)
                        .putExtra("ARG_PAPER_ID", response.paperId)
                        .putExtra("ARG_EXAM_TYPE", "1")
                        .putExtra("joinNum", (response.baseCount.toInt() + response.virtualCount.toInt()).toString())
                        .putExtra("ARG_END_TIMESTAMP", response.endTimestamp.toLong()))
            }
            if (response.status == "2" && response.signUpStatus == "0") {
                // The first button opens the exam list; the second only closes the dialog.
                DialogHelper.showConfirmDialog(this, "", response.signUpTip,
                        "其他模考", "知道了", {
                    startActivity(Intent(this, ExamActivity::class.java))
                }, ExamSignUpNoopAction)

            }
        }
        tv_right.setOnClickListener {
            WebActivity.start(this, response.helpUrl)
        }
    }

    // On success the detail is fetched again so the button reflects the new sign-up state; on
    // failure the server message is shown as a toast.
    private fun signUp() {
        ApiClient.ExamApi.signUp(examId, {
            getDetailInfo()
            DialogHelper.show(this, "报名成功", "知道了")
        }, { _, msg ->
            AppUtils.showToast(msg, this)
        })

    }

    // Binds one row per exam session: the time range, the title and one action view chosen by the
    // row's status. It handles the makeup and review taps itself, using examID for the makeup
    // start request and for the exam screen.
    class ExamTimeAdapter(val examID: String) : BaseQuickAdapter<ExamTimeResponse, BaseViewHolder>(R.layout.item_sign_up) {

        private var type = "0"

        /**
         * Stores the type and redraws every bound row.
         */
        fun setType(type: String) {
            this.type = type
            notifyDataSetChanged()
        }

        @SuppressLint("SetTextI18n", "ResourceAsColor")
        override fun convert(helper: BaseViewHolder?, item: ExamTimeResponse?) {
            val position = helper?.layoutPosition
            // The divider is shown only on the first row.
            helper?.getView<View>(R.id.line0)?.visibility = if (position == 0) View.VISIBLE else View.GONE
            // Start and end come as strings and are converted to Int before formatting.
            helper?.setText(R.id.tv_left, "${AppUtils.formatTime(item?.startTime?.toInt())}-${AppUtils.formatTime(item?.endTime?.toInt())}")
            helper?.setText(R.id.tv_center, item?.title)
            // Each known status shows one action view: "1" shows the signed-up label, "6" the
            // review link, "9" the makeup button, and anything else, including null, the
            // not-signed-up label.
            when (item?.status) {
                "1" -> {
                    // 已报名--灰色
                    helper?.setText(R.id.tv_exam_sign_up, "已报名")
                    helper?.setTextColor(R.id.tv_exam_sign_up, mContext.resources.getColor(R.color.color_FF999999))
                    helper?.setVisible(R.id.tv_exam_state, false)
                    helper?.setVisible(R.id.tv_exam_see, false)
                }
                "6" -> {
                    helper?.setVisible(R.id.tv_exam_see, true)
                    helper?.setVisible(R.id.tv_exam_sign_up, false)
                    helper?.setVisible(R.id.tv_exam_state, false)
                }
                "9" -> {
                    helper?.setVisible(R.id.tv_exam_state, true)
                    helper?.setVisible(R.id.tv_exam_sign_up, false)
                    helper?.setVisible(R.id.tv_exam_see, false)
                }
                // 无数据或者未报名
                else -> {
                    helper?.setVisible(R.id.tv_exam_state, false)
                    helper?.setVisible(R.id.tv_exam_see, false)
                    helper?.setVisible(R.id.tv_exam_sign_up, true)
                    helper?.setText(R.id.tv_exam_sign_up, "未报名")
                    helper?.setTextColor(R.id.tv_exam_sign_up, mContext.resources.getColor(R.color.color_FF333333))
                }
            }

            // 补考:钻石足够时扣除钻石进入考场,否则去赚钻石
            helper?.getView<TextView>(R.id.tv_exam_state)?.setOnClickListener {
                // The balance and the row's cost are read when tapped, not when the row is bound.
                // A null cost counts as 0.
                val userCount = UserManager.userDiamondCount().toInt()
                val needCount = item?.costDiamond?.toInt() ?: 0
                val states = if (userCount >= needCount) "立即补考" else "钻石余额不足,去赚钻石"
                // isEnough holds true when the balance is short; the dialog starts the exam only
                // when it is false. For example, a balance of 50 and a cost of 30 give "立即补考" and
                // a startExam call, while 10 and 30 open MakeDiamondActivity.
                val isEnough = userCount < needCount
                DialogHelper.showConfirmDialog(mContext, "",
                        "参加补考需扣除${needCount}钻石,当前账户剩余${userCount}钻石", states, "取消", {
                    if (!isEnough) {
                        // The exam screen opens only after startExam succeeds, with exam type "2"
                        // and the row's end time as the end timestamp.
                        ApiClient.ExamApi.startExam(examID, item!!.paperRelationId, {
                            mContext.startActivity(Intent(mContext, ExamStartActivity::class.java)
                                    .putExtra("ARG_EXAM_ID", examID)
                                    .putExtra("ARG_PAPER_ID", item.paperRelationId)
                                    .putExtra("joinNum", item.joinNum)
                                    .putExtra("ARG_EXAM_TYPE", "2")
                                    .putExtra("ARG_END_TIMESTAMP", item.endTime.toLong()))
                        })
                    } else {
                        mContext.startActivity(Intent(mContext, MakeDiamondActivity::class.java))
                    }

                }, ExamTimeAdapterNoopAction)
            }

            // 查看试卷--进入考试解析界面
            helper?.getView<TextView>(R.id.tv_exam_see)?.setOnClickListener {
                // Opens the report for this row's paperRelationId, which may be null.
                mContext.startActivity(Intent(mContext, ExamReportActivity::class.java)
                        .putExtra("paper_relation_id", item?.paperRelationId))
            }

        }
    }

    // Shown after a reminder is set. The first button opens the app's system settings; the second
    // only closes the dialog.
    private fun showDialog() {
        DialogHelper.showConfirmDialog(this, "提示", getString(R.string.dialog_info),
                "去设置", "设置好了", { AppUtils.openAppSettings(this) }) {}
    }
}
