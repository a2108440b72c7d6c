/*
 * Singleton function object that passes each UserInfoResponse it receives to
 * UserManager.setUserInfo.
 */
package com.jallevo.app.qqk.welfare

import com.jallevo.app.qqk.crypto.UserInfoResponse
import com.jallevo.app.qqk.user.UserManager

/** 保存用户信息的回调。 */
internal object SaveUserInfoAction : (UserInfoResponse) -> Unit {
    override fun invoke(info: UserInfoResponse) {
        saveUserInfo(info)
    }

    /**
     * Called only from invoke; the object keeps no state between calls.
     */
    private fun saveUserInfo(info: UserInfoResponse) {
        UserManager.setUserInfo(info)
    }
}
