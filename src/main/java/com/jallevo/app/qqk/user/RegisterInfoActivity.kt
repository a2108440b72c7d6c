/*
 * Shows a phone number passed in by the caller and collects a nickname, password and optional
 * invite code for a new account. Text watchers on the two required fields turn the done button on
 * and off. Throttled clicks on that button check the input locally, then call the register API. On
 * success the handler stores the user, opens the exam-goal screen, registers analytics and push
 * tags and an alias, and finishes with RESULT_OK. onActivityResult passes a successful result from
 * the exam-goal screen on to this screen's caller.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1
import java.util.HashSet

class RegisterInfoActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the phone number; callers must put the number under this key before
         * starting the activity.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_register_info)

        // A missing extra becomes an empty string, which is still shown and later sent to register
        // unchanged.
        val phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        val phoneNumberTextView = findViewById<TextView>(R.id.register_phone_number)
        phoneNumberTextView.text = phoneNumber
        findViewById<EditText>(R.id.register_nick_name).addTextChangedListener(object : android.text.TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each watcher sets the button from its own field only, so the field edited last
                // decides. For example, filling in the nickname enables the button even while the
                // password is empty, so the click handler checks again.
                findViewById<Button>(R.id.register_done).isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<EditText>(R.id.register_password).addTextChangedListener(object : android.text.TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<Button>(R.id.register_done).isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Clicks on the done button are throttled to one per second
        RxView.clicks(findViewById<Button>(R.id.register_done)).throttleFirst(1, java.util.concurrent.TimeUnit.SECONDS).subscribe(object : Action1<Void>{
            // Runs at most once per second of clicks; every check below returns early with a
            // toast, so register is reached only when all checks pass.
            override fun call(v: Void?) {
                // Values are trimmed before checking, so "  ab " counts as 2 characters and
                // whitespace-only input is treated as empty.
                val nickName = findViewById<EditText>(R.id.register_nick_name).text.toString().trim()
                val password = findViewById<EditText>(R.id.register_password).text.toString().trim()
                val inviteCode = findViewById<EditText>(R.id.register_invite_code).text.toString().trim()
                if (nickName.isEmpty()) {
                    AppUtils.showToast("昵称不能为空", this@RegisterInfoActivity)
                    return
                }
                // Nicknames of 1 to 12 characters pass; a 13-character nickname is rejected here.
                if (nickName.length > 12) {
                    AppUtils.showToast("昵称不能超过12字符", this@RegisterInfoActivity)
                    return
                }
                if (password.isEmpty()) {
                    AppUtils.showToast("密码不能为空", this@RegisterInfoActivity)
                    return
                }
                // Together with the check below, only passwords of 6 to 20 characters (after
                // trimming) pass; 5 or 21 are rejected.
                if (password.length < 6) {
                    AppUtils.showToast("密码至少6个字符", this@RegisterInfoActivity)
                    return
                }
                if (password.length > 20) {
                    AppUtils.showToast("密码不能超过20个字符", this@RegisterInfoActivity)
                    return
                }

                val plat = UserManager.getHwOpenId()
                // A null channel from the analytics config falls back to a fixed default, so
                // register always gets a non-null channel.
                var channel = AnalyticsConfig.getChannel(this@RegisterInfoActivity)
                if (channel == null) {
                    channel = "QqkSite"
                }
                val payAppType = UserManager.getPayAppType()
                // The success handler runs the sign-in steps in order, and the user info is stored
                // first because the later calls read userId from UserManager. Server errors show
                // the returned message, and request failures show a fixed network toast.
                ApiClient.LoginApi.register(phoneNumber, nickName, password, plat, channel, payAppType, inviteCode,
                    responseHandler = {
                        UserManager.setUserInfo(it)

                        val intent = Intent(this@RegisterInfoActivity, ExamGoalActivity::class.java)
                        intent.putExtra(ExamGoalActivity.KEY_TARGET, ExamGoalActivity.TARGET_MAIN)
                        startActivityForResult(intent, 0)
                        MobclickAgent.onProfileSignIn(UserManager.userId())

                        val tags = HashSet<String>()
                        if (!AppUtils.isDebug(this@RegisterInfoActivity)) {
                            // Push tags mark the install as release or debug, based on the app's
                            // debug check.
                            tags.add("release")
                        } else {
                            tags.add("debug")
                        }
                        cn.jpush.android.api.JPushInterface.setTags(this@RegisterInfoActivity, UserManager.userId().toInt(), tags)
                        cn.jpush.android.api.JPushInterface.setAlias(this@RegisterInfoActivity, UserManager.userId().toInt(), "qqk_${UserManager.userId()}")
                        UserManager.resetJPushAlias()
                        ApiClient.AppApi.track("login", block = {})

                        setResult(Activity.RESULT_OK)
                        finish()

                    },
                    errorHandler = { code, message ->
                        AppUtils.showToast(message, this@RegisterInfoActivity)
                    },
                    onFailure = {
                        AppUtils.showToast("网络异常", this@RegisterInfoActivity)
                    })
            }
        })
    }

    /**
     * Request code 0 matches the exam-goal launch; only RESULT_OK is passed back, and any other
     * result leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
