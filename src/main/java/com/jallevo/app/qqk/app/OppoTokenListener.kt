/*
 * Takes the push token delivered through the PushDevice callback, logs it, and passes it to
 * UserManager.setPushTokenRegID.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.jallevo.app.qqk.user.UserManager
import com.xf.pushsdk.listener.PushDevice

class OppoTokenListener : PushDevice {
    override fun onTokenRegID(tokenID: String) {
        Log.e("AppApplication", "-----oppo-------->" + tokenID)
        UserManager.setPushTokenRegID(tokenID)
    }
}
