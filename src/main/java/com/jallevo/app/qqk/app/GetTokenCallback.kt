/*
 * Logs the return code passed to this token handler at error level under WelcomeActivity's tag,
 * without otherwise acting on it.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.huawei.android.hms.agent.push.handler.GetTokenHandler

internal object GetTokenCallback : GetTokenHandler {
    override fun onResult(rtnCode: Int) {
        Log.e(WelcomeActivity.TAG, "------getToken------->$rtnCode")
    }
}
