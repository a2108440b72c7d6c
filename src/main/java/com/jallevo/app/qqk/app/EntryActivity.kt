/*
 * Shows the entry screen with a horizontally snapping intro carousel and buttons that lead to
 * login or registration. Login picks a path by device brand and build channel: a choice dialog
 * offering Huawei ID or Xiaomi account sign-in, or the plain login screen. A third-party sign-in
 * sends its id or token to the backend through ApiClient. On success, saveUserInfo stores the
 * user, registers analytics and push identity, and opens either the main screen or exam-goal
 * setup. Screens started for result close this one once they report RESULT_OK.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.Button
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.hwid.handler.SignInHandler
import com.huawei.hms.support.api.hwid.SignInHuaweiId
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.crypto.RegisterResponse
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.RegisterActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.LoginDialog
import com.umeng.analytics.MobclickAgent
import com.xf.paycontrol.LoginStatus
import com.xf.paycontrol.PaySDK
import java.util.HashSet

class EntryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry)

        findViewById<Button>(R.id.entry_login).setOnClickListener { login() }
        // Registration uses request code 1 and the login screen uses 0; onActivityResult treats
        // both alike.
        findViewById<Button>(R.id.entry_register).setOnClickListener {
            startActivityForResult(
                    Intent(this, RegisterActivity::class.java), 1)
        }

        // The horizontal manager and the LinearSnapHelper together make the intro list scroll
        // sideways and settle on the nearest card.
        LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
                .let {
                    findViewById<RecyclerView>(R.id.entry_intro_list).layoutManager = it
                }
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.entry_intro_list))
        findViewById<RecyclerView>(R.id.entry_intro_list).adapter =
                EntryIntroAdapter()
    }

    private fun login() {
        // Huawei and Honor devices sign in with a Huawei ID, channel "5" offers a Xiaomi account
        if (Build.BRAND == "Huawei" || Build.BRAND == "HONOR" || Build.BRAND == "HUAWEI" || Build.BRAND == "honor" || Build.BRAND == "huawei") {
            // Dialog index 0 starts Huawei ID sign-in; any other index falls back to the account
            // login screen.
            LoginDialog(this, R.style.CustomDialog)
                .setOnClickListener { index ->
                    if (index == 0) loginForHw() else startActivityForResult(
                            Intent(this, LoginActivity::class.java), 0)
                }.show()
        } else if (AppUtils.getChannel() == "5" && BuildConfig.FLAVOR == "QQK") {
            // Same dialog relabelled for Xiaomi: index 0 starts Mi sign-in, any other index opens
            // the account login screen.
            LoginDialog(this, R.style.CustomDialog).setText("小米账号").setImageIcon(R.drawable.ic_mi_logo)
                .setOnClickListener { index ->
                    if (index == 0) loginForMi() else startActivityForResult(
                            Intent(this, LoginActivity::class.java), 0)
                }.show()
        } else {
            startActivityForResult(
                    Intent(this, LoginActivity::class.java), 0)
        }
    }

    private fun loginForMi() {
        // If no control instance is returned, the safe call skips login entirely and the user sees
        // nothing.
        val controlApi = PaySDK.newControlInstance()
        controlApi?.login(this, object : LoginStatus {
            override fun onLogin(i: Int, info: String) {
                // Result 0 passes info to the backend as the Mi token; -1 and 1 only show a toast;
                // any other code is ignored.
                when (i) {
                    0 -> {
                        Log.e("EntryActivity", "--------->小米 登录成功------>" + info)
                        loginMiForAuthe(info)
                        // The Mi flag is set as soon as the backend request is sent, before any
                        // reply arrives.
                        UserManager.setMiLogin(true)
                    }
                    -1 -> {
                        AppUtils.showToast("登录失败", this@EntryActivity)
                    }
                    1 -> {
                        AppUtils.showToast("登录取消", this@EntryActivity)
                    }
                }
            }

        })
    }

    private fun loginForHw() {
        HMSAgent.Hwid.signIn(true, object : SignInHandler {
            override fun onResult(i: Int, signInHuaweiId: SignInHuaweiId?) {
                Log.e("EntryActivity", "-------------->" + i + "----------->" + signInHuaweiId)
                when (i) {
                    // Code 0 with a null id does nothing. Otherwise the loading dialog shown here
                    // stays up until saveUserInfo or the 101 error branch hides it.
                    0 -> {
                        if (signInHuaweiId != null) {
                            DialogHelper.setLoading(this@EntryActivity, true, "正在登录中..")
                            loginHwForAuthe(signInHuaweiId.openId)
                            UserManager.setHwOpenId(signInHuaweiId.openId)
                        }
                    }
                    -1005 -> {
                        AppUtils.showToast("用户取消登录", this@EntryActivity)
                    }
                    2005 -> {
                        AppUtils.showToast("网络异常，请稍后重试", this@EntryActivity)
                    }
                    else -> {
                        AppUtils.showToast("登录失败", this@EntryActivity)
                    }
                }
            }
        })
    }

    private fun loginHwForAuthe(openId: String) {
        // Error code 101 opens registration with SOURCE_TYPE 1, without a request code, so this
        // screen stays open. Other error codes get no handling here.
        ApiClient.LoginApi.loginHw(openId,
                resultHandler = { response ->
                    saveUserInfo(response)
                },
                errorHandler = { code, _ ->
                    if (code == 101) {
                        startActivity(Intent(this, RegisterActivity::class.java)
                            .putExtra(RegisterActivity.SOURCE_TYPE, 1))
                        DialogHelper.setLoading(this, false)
                    }
                })
    }

    private fun loginMiForAuthe(token: String) {
        // Mirrors loginHwForAuthe, sending the Mi login info as the token.
        ApiClient.LoginApi.loginMi(token,
                resultHandler = { response ->
                    saveUserInfo(response)
                },
                errorHandler = { code, _ ->
                    if (code == 101) {
                        startActivity(Intent(this, RegisterActivity::class.java)
                            .putExtra(RegisterActivity.SOURCE_TYPE, 1))
                        DialogHelper.setLoading(this, false)
                    }
                })
    }

    private fun saveUserInfo(response: RegisterResponse) {
        // Must run first, because hasExamGoal and userId below read the stored response.
        UserManager.setUserInfo(response)
        // A user without an exam goal is sent to ExamGoalActivity with TARGET_MAIN instead of
        // straight to MainActivity.
        val intent = if (UserManager.hasExamGoal())
            Intent(this, MainActivity::class.java)
        else Intent(this, ExamGoalActivity::class.java).putExtra(ExamGoalActivity.KEY_TARGET,
            ExamGoalActivity.TARGET_MAIN)
        // 统计SDK登录统计
        MobclickAgent.onProfileSignIn(UserManager.userId())
        // 推送SDK设置用户信息
        val tag = HashSet<String>()
        // Push tags split devices into a "release" or "debug" group by build type.
        if (!AppUtils.isDebug(this)) {
            tag.add("release")
        } else {
            tag.add("debug")
        }
        // userId must be numeric text or parseInt throws; the same number is passed as the request
        // sequence for both tag and alias calls.
        JPushInterface.setTags(this, Integer.parseInt(UserManager.userId()), tag)
        // An id of "42" gives the alias "qqk_42".
        JPushInterface.setAlias(this, Integer.parseInt(UserManager.userId()), "qqk_" + UserManager.userId())
        UserManager.resetJPushAlias()

        DialogHelper.setLoading(this, false)

        startActivity(intent)
        // Reports success to any caller that started this screen for result before closing it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both the login (0) and registration (1) requests close the entry screen on success;
            // a cancel leaves it showing.
            0, 1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }

        }
    }
}
