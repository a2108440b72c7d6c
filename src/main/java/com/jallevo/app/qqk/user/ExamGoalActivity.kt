/*
 * Shows the exam-goal choices in a list and saves the one the user taps. onCreate wires the list
 * to goalAdapter and requests the goals, and populateGoals then fills the adapter according to the
 * build flavor. A tap does not act directly: it posts a message to handler, whose
 * MessageHandlerCallback marks the row and syncs the choice to the server. Inside the sync
 * callback it updates UserManager, sets push tags, may open MainActivity, requests lessons and
 * finishes with RESULT_OK. selectedGoal carries the tapped goal from the click into that sync
 * callback.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.LessonListCallback
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.xf.pushsdk.PushClient

/**
 * 备考目标的界面
 */
class ExamGoalActivity : BaseActivity() {

    /**
     * Created while the activity is constructed, so it uses the constructing thread's looper; its
     * callback holds this activity to reach goalAdapter and selectedGoal.
     */
    private val handler: Handler = Handler(MessageHandlerCallback(this))
    /**
     * The click only posts MSG_UPDATE_EXAM_GOAL with the row index in arg1, for example tapping
     * the third row sends arg1 = 2; all real work happens in MessageHandlerCallback.
     */
    private val goalAdapter: GoalAdapter = GoalAdapter(this, object : OnRecyclerViewItemClickListener {
        override fun onItemClick(position: Int) {
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_EXAM_GOAL, position, 0))
        }
    })
    /**
     * Set from the adapter on each tap; if getGoal returns null for that position, nothing is
     * synced.
     */
    private var selectedGoal: ExamCategoryResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning_goal)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }     //设置返回按钮
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_exam_goal)   //设置导航栏标题

        findViewById<RecyclerView>(R.id.goal_list).apply {
            layoutManager = LinearLayoutManager(this@ExamGoalActivity)
            adapter = goalAdapter
        }

        // The list stays empty until this callback hands the goals to populateGoals.
        ApiClient.ExamApi.loadExamGoals { populateGoals(it) }
    }

    private fun populateGoals(data: ArrayList<ExamCategoryResponse>) {
        // 应用类型在编译时确定
        when (BuildConfig.FLAVOR) {
            "QQK" -> {
                // Only this flavor shows the whole list, stores it in UserManager and reveals the
                // bottom tip.
                goalAdapter.setGoalList(data)
                UserManager.setExamGoalList(data)
                findViewById<TextView>(R.id.goal_tip_bottom).visibility = View.VISIBLE
            }
            //护士
            "QQKNurse" -> {
                // Other flavors keep only the category whose id matches; if none matches,
                // setExamGoal is never called, and a flavor not listed in this when leaves the
                // adapter untouched.
                for (examCategory in data) {
                    if (examCategory.id == "12") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
            //乡村
            "QQKVillage" -> {
                for (examCategory in data) {
                    if (examCategory.id == "3") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
            //中西
            "QQKChWeDoctor" -> {
                for (examCategory in data) {
                    if (examCategory.id == "9") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
            //中医
            "QQKChDoctor" -> {
                for (examCategory in data) {
                    if (examCategory.id == "8") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
            "QQKDoctor" -> {
                // Two ids match here, so setExamGoal can be called twice, once per matching
                // category in list order.
                for (examCategory in data) {
                    if (examCategory.id == "6" || examCategory.id == "7") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
            //临执
            "QQKClinical" -> {
                for (examCategory in data) {
                    if (examCategory.id == "4") {
                        goalAdapter.setExamGoal(examCategory)
                    }
                }
            }
        }
    }

    private class MessageHandlerCallback(val activity: ExamGoalActivity) : Handler.Callback {
        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                MSG_UPDATE_EXAM_GOAL -> {
                    // Highlight first, then read the goal at the same index, so selectedGoal
                    // matches the marked row.
                    activity.goalAdapter.setSelectedPosition(message.arg1)
                    activity.selectedGoal = activity.goalAdapter.getGoal(message.arg1)
                    activity.selectedGoal?.let { goal ->
                        ApiClient.LoginApi.syncExamGoal(UserManager.userId(), goal.id) {
                            // Everything from here runs only when syncExamGoal invokes this
                            // callback, so the local goal and push tags change only after that
                            // call.
                            UserManager.updateExamGoal(goal)
                            val tags = HashSet<String>()
                            // Reads the id back from UserManager after the update; each listed id
                            // adds one tag and sets the same tag on the Mi push client, while an
                            // unlisted id leaves tags empty.
                            when (UserManager.getExamGoalId()) {
                                "6" -> {
                                    tags += "zhyaoshi"
                                    PushClient.getMiPushClient().setTag(activity, "zhyaoshi")
                                }
                                "7" -> {
                                    tags += "xyaoshi"
                                    PushClient.getMiPushClient().setTag(activity, "xyaoshi")
                                }
                                "8" -> {
                                    tags += "zhongyi"
                                    PushClient.getMiPushClient().setTag(activity, "zhongyi")
                                }
                                "9" -> {
                                    tags += "zhongxiyi"
                                    PushClient.getMiPushClient().setTag(activity, "zhongxiyi")
                                }
                                "12" -> {
                                    tags += "hushi"
                                    PushClient.getMiPushClient().setTag(activity, "hushi")
                                }
                                "4" -> {
                                    tags += "linchuang"
                                    PushClient.getMiPushClient().setTag(activity, "linchuang")
                                }
                                "3" -> {
                                    tags += "xiangcun"
                                    PushClient.getMiPushClient().setTag(activity, "xiangcun")
                                }
                            }
                            // goal.id also serves as the JPush sequence number, so it must be
                            // numeric text; toInt throws NumberFormatException otherwise.
                            JPushInterface.setTags(activity, goal.id.toInt(), tags)
                            // MainActivity is opened only when the caller passed KEY_TARGET with
                            // the value TARGET_MAIN; otherwise the result just returns to the
                            // caller.
                            if (TARGET_MAIN == activity.intent.getStringExtra(KEY_TARGET)) {
                                activity.startActivity(Intent(activity, MainActivity::class.java))
                            }
                            ApiClient.ExamApi.getExamLessons(LessonListCallback)
                            // RESULT_OK is set before finish so the caller receives it in
                            // onActivityResult.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                    }
                    // Returning true marks the message handled even when no goal was found at that
                    // index.
                    return true
                }
                else -> return false
            }
        }
    }

    companion object {
        /**
         * Extra key and value that callers use to ask for MainActivity to open after a successful
         * choice.
         */
        const val KEY_TARGET = "KEY_TARGET"
        const val TARGET_MAIN = "TARGET_MAIN"
        /**
         * What-code of the row-tap message; any other code returns false from
         * MessageHandlerCallback.
         */
        private const val MSG_UPDATE_EXAM_GOAL: Int = 0x0000
    }

}
