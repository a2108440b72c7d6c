/*
 * Wraps the CC live SDK for the app: it sets up the engine, logs into a room and opens the live
 * room screen. loginRoom puts the credentials into a LoginInfo and registers a LoginRoomListener
 * that passes the SDK's success or exception on to the caller's LoginResult. Only after that does
 * it start the login. enterCCRoom checks the room and user IDs, then passes them with the room
 * type to CCLiveRoomActivity under the ROOMID, CCUSERID and ROOMTYPE keys.
 */
package com.jallevo.app.qqk.live

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.bokecc.sdk.mobile.live.DWLive
import com.bokecc.sdk.mobile.live.DWLiveEngine
import com.bokecc.sdk.mobile.live.DWLiveLoginListener
import com.bokecc.sdk.mobile.live.Exception.DWLiveException
import com.bokecc.sdk.mobile.live.pojo.LoginInfo
import com.bokecc.sdk.mobile.live.pojo.PublishInfo
import com.bokecc.sdk.mobile.live.pojo.RoomInfo
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo
import com.bokecc.sdk.mobile.live.pojo.Viewer
import com.jallevo.app.qqk.app.AppUtils

/**
 * cc普通直播相关
 */
object CCLiveSDKManager {
    /**
     * These are the Intent extra names that enterCCRoom writes, so the activity it opens must read
     * the same strings.
     */
    const val ROOMID = "roomID"
    const val CCUSERID = "CCUSERID"
    const val ROOMTYPE = "ROOMTYPE"

    /**
     * 初始化SDK DWLiveEngine
     */
    fun initSDK(application: Application?) {
        DWLiveEngine.init(application, true)
    }

    /**
     * 登录房间
     */
    fun loginRoom(roomId: String, userId: String, userName: String, token: String, listener: LoginResult) {
        val loginInfo = LoginInfo()
        loginInfo.setRoomId(roomId)
        loginInfo.setUserId(userId)
        loginInfo.setViewerName(userName)
        loginInfo.setViewerToken(token)
        // The listener and login info are registered on the shared DWLive instance before
        // startLogin, so the login it starts has them.
        DWLive.getInstance().setDWLiveLoginParams(LoginRoomListener(listener), loginInfo)
        DWLive.getInstance().startLogin()
    }

    /**
     * 登录回调
     */
    private class LoginRoomListener(private val listener: LoginResult) : DWLiveLoginListener {
        override fun onLogin(templateInfo: TemplateInfo?, viewer: Viewer?, roomInfo: RoomInfo?, publishInfo: PublishInfo?) {
            listener.onSuccess(viewer, roomInfo)
        }

        override fun onException(exception: DWLiveException?) {
            // The exception and its error code can both be null, and then onFailure gets a null
            // code and a null message.
            val errorCode = exception?.errorCode?.code
            listener.onFailure(errorCode, exception?.message)
        }
    }

    /**
     * 进入直播房间
     */
    fun enterCCRoom(context: Context, roomId: String, ccUserId: String, type: String) {
        // TextUtils.isEmpty treats null and "" alike; on an empty ID only a toast is shown and no
        // activity starts, while type is never checked.
        if (TextUtils.isEmpty(roomId)) {
            AppUtils.showToast("房间ID不能为空", context)
            return
        }

        if (TextUtils.isEmpty(ccUserId)) {
            AppUtils.showToast("CCID不能为空", context)
            return
        }

        val intent = Intent(context, CCLiveRoomActivity::class.java)
        intent.putExtra(ROOMID, roomId)
        intent.putExtra(CCUSERID, ccUserId)
        intent.putExtra(ROOMTYPE, type)
        context.startActivity(intent)
    }
}
