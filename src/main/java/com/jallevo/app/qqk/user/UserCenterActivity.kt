/*
 * Builds four rows that each open a screen. Each time the activity starts, it fetches user info,
 * stores it in UserManager, and reads the name, diamond count and avatar back from there. Settings
 * is opened for a result. On return, the login state decides whether this screen closes with
 * RESULT_OK.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.SettingActivity
import com.jallevo.app.qqk.app.image.AvatarTransformation
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.crypto.ApiClient
import com.jallevo.app.qqk.payment.GetDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.widget.ProfileItemView

/**
 * 个人中心：头像、昵称与钻石数，进入我的资料、我的订单、我的钻石与设置。
 * 在设置里退出登录后以 RESULT_OK 返回，首页随之关闭。
 */
class UserCenterActivity : BaseActivity() {

    companion object {
        /**
         * The request code for settings, matched again in onActivityResult.
         */
        private const val OPEN_SETTING = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_user_center)
        row(R.id.user_profile, R.string.label_my_document) { startActivity(Intent(this, UserProfileActivity::class.java)) }
        row(R.id.user_order, R.string.label_my_order) { startActivity(Intent(this, OrderListActivity::class.java)) }
        row(R.id.user_diamond, R.string.label_my_diamond) { startActivity(Intent(this, GetDiamondActivity::class.java)) }
        row(R.id.user_setting, R.string.label_setting) {
            startActivityForResult(Intent(this, SettingActivity::class.java), OPEN_SETTING)
        }
    }

    /**
     * Sets the row's title and click handler, and returns the row so callers could configure it
     * further.
     */
    private fun row(id: Int, title: Int, onClick: () -> Unit) = findViewById<ProfileItemView>(id).apply {
        setTitle(title)
        setOnClickListener { onClick() }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning from the profile, order or diamond screens shows
        // fresh values.
        ApiClient.LoginApi.fetchUserInfo { info ->
            UserManager.setUserInfo(info)
            // Reads back from UserManager after storing, so the header shows whatever UserManager
            // holds rather than the raw response.
            findViewById<TextView>(R.id.user_name).text = UserManager.userNickName()
            findViewById<ProfileItemView>(R.id.user_diamond).setItemValue(UserManager.userDiamondCount())
            Glide.with(this).load(UserManager.userAvatar())
                .apply(RequestOptions.bitmapTransform(AvatarTransformation(this)))
                .into(findViewById(R.id.user_avatar))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked. Any return from settings while logged out closes this screen,
        // and a return while still logged in keeps it open.
        if (requestCode == OPEN_SETTING && !UserManager.isLogin()) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
