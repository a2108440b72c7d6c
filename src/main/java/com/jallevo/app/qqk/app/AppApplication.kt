/*
 * Starts app-wide services once per process. It stores a static reference to itself and picks a
 * push token listener by device maker. Each push extra becomes a view intent to a notification
 * activity, and then WeChat pay and the live SDK are initialized.
 */
package com.jallevo.app.qqk.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.jallevo.app.qqk.live.CCLiveSDKManager
import com.xf.awpay.pay.AWConstants
import com.xf.paycontrol.PaySDK
import com.xf.paycontrol.PayType
import com.xf.pushsdk.PushClient
import com.xf.pushsdk.listener.PushExtraParam

class AppApplication : Application() {

    companion object {
        /**
         * Null until onCreate assigns it.
         */
        var appApplication: AppApplication? = null
    }

    override fun onCreate() {
        super.onCreate()
        appApplication = this
        // The push token goes to UserManager; a clicked notification's target to the push router.
        PushClient.setPushDevice(if ("OPPO".equals(Build.MANUFACTURER, true)) OppoTokenListener() else XiaomiTokenListener())
        PushClient.setParamListener(object : PushExtraParam {
            override fun onExtraParam(type: String, value: String) {
                val target = Uri.Builder().scheme("qqk").authority("push")
                        .appendQueryParameter("url_type", type).appendQueryParameter("url_con", value).build()
                startActivity(Intent(Intent.ACTION_VIEW, target)
                        .setClassName(this@AppApplication, "com.huawei.android.hms.agent.push.HwNotificationActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        })
        // newInstance may return null, and then pay init is skipped.
        PaySDK.newInstance()?.initSDK(this, AWConstants.WX_APPID, PayType.WXPAY)
        CCLiveSDKManager.initSDK(this)
    }
}
