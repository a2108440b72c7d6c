/*
 * The callback pair for a CC room login. Every parameter is nullable, so implementations must
 * handle null.
 */
package com.jallevo.app.qqk.live

import com.bokecc.sdk.mobile.live.pojo.RoomInfo
import com.bokecc.sdk.mobile.live.pojo.Viewer

/** CC 直播间登录的结果 */
interface LoginResult {
    fun onSuccess(viewer: Viewer?, roomInfo: RoomInfo?)

    fun onFailure(code: Int?, message: String?)
}
