/*
 * Handles Mi push callbacks and forwards the useful parts to PushClient. A successful register
 * result passes its first command argument on as the registration ID. A clicked notification
 * passes two fields from its "extra" JSON. Arrival is left entirely to the base class.
 */
package com.xf.pushsdk.mi

import android.content.Context
import android.util.Log
import com.xf.pushsdk.PushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.json.JSONException
import org.json.JSONObject

class MiPushMessageReceiver : PushMessageReceiver() {
    companion object {
        const val TAG = "MiPushMessageReceiver"
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        super.onReceiveRegisterResult(context, message)
        val command: String? = message.getCommand()
        val arguments: MutableList<String?>? = message.getCommandArguments()
        var regID: String? = null
        // A null or empty argument list leaves regID null, so nothing is stored.
        if (arguments?.size ?: 0 > 0) {
            regID = arguments?.get(0)
        }
        if ("register" == command) {
            // Only result code 0 counts as success. Other codes are ignored, and the ID is stored
            // only if it is non-null.
            if (message.getResultCode().toInt() == 0) {
                Log.e(TAG,"--------Mi regID---------->"+regID)
                regID?.let {
                    PushClient.setRegID(regID)
                }
            }
        }
    }

    /**
     * 通知消息到达客户端时触发
     */
    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)
    }

    /**
     *用户点击了通知之后触发这个回调函数
     */
    override fun onNotificationMessageClicked(context: Context, msg: MiPushMessage) {
        super.onNotificationMessageClicked(context, msg)
        // Returns quietly if "extra" is missing or is not a String. Malformed JSON also returns
        // without calling PushClient.
        val extraStr = msg.extra.get("extra") as? String ?: return
        val json = try { JSONObject(extraStr) } catch (e: JSONException) { return }
        // optString does not throw when either key is absent.
        PushClient.setExtraParam(json.optString("url_type"),json.optString("url_con"))
    }
}
