/*
 * Base activity with a logout that clears user data, restarts the launcher activity in a fresh
 * task with the back stack cleared, and finishes this screen.
 */
package com.jallevo.app.qqk.base

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.jallevo.app.qqk.user.UserManager

/** The base of every screen. */
open class BaseActivity : AppCompatActivity() {

    /** 退出登录：清除用户信息，回到启动页 */
    fun exitApp() {
        UserManager.clearUserInfo()
        startActivity(packageManager.getLaunchIntentForPackage(packageName)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
