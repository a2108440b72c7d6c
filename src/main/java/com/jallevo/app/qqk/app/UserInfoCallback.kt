/*
 * Serves as a function-typed callback for user info responses, forwarding each one to a private
 * handler.
 */
package com.jallevo.app.qqk.app

import com.jallevo.app.qqk.crypto.UserInfoResponse

object UserInfoCallback : (UserInfoResponse) -> Unit {
    override fun invoke(user: UserInfoResponse) {
        handleUserInfo(user)
    }
    
    private fun handleUserInfo(user: UserInfoResponse) {
    }
}
