/*
 * Logs the result code passed to this update-check handler at error level under WelcomeActivity's
 * tag, and does nothing else with it.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler

internal object CheckUpdateCallback : CheckUpdateHandler {
    override fun onResult(rst: Int) {
        Log.e(WelcomeActivity.TAG, "-----checkUpdate------------->$rst")
    }
}
