/*
 * Reads the room id and CC user id from the launching intent. It then logs in through
 * CCLiveSDKManager under the current user's nickname, with an empty fourth argument. The
 * LoginResult callback either updates the state label or shows a toast and closes the screen.
 */
package com.jallevo.app.qqk.live

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bokecc.sdk.mobile.live.pojo.RoomInfo
import com.bokecc.sdk.mobile.live.pojo.Viewer
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppUtils
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.UserManager

/** CC 直播间：以当前用户登录 enterCCRoom 给的房间，登录失败则提示并关闭 */
class CCLiveRoomActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cc_live_room)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { finish() }
        val state = findViewById<TextView>(R.id.tv_live_state)
        // Missing extras become empty strings rather than null, so the login call always runs.
        CCLiveSDKManager.loginRoom(intent.getStringExtra(CCLiveSDKManager.ROOMID) ?: "",
                intent.getStringExtra(CCLiveSDKManager.CCUSERID) ?: "", UserManager.userNickName(), "",
                object : LoginResult {
                    override fun onSuccess(viewer: Viewer?, roomInfo: RoomInfo?) {
                        state.text = "已进入直播间"
                    }

                    override fun onFailure(code: Int?, message: String?) {
                        // The message may be null, which the string template prints as the text
                        // "null".
                        AppUtils.showToast("进入直播间失败：$message", this@CCLiveRoomActivity)
                        finish()
                    }
                })
    }
}
