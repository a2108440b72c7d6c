/*
 * Same flow as the Oppo listener: the PushDevice token callback logs the value and hands it to
 * UserManager.
 */
package com.jallevo.app.qqk.app

import android.util.Log
import com.jallevo.app.qqk.user.UserManager
import com.xf.pushsdk.listener.PushDevice

class XiaomiTokenListener : PushDevice {
    override fun onTokenRegID(tokenID: String) {
        Log.e("AppApplication", "-----小米-------->" + tokenID)
        UserManager.setPushTokenRegID(tokenID)
    }
}
