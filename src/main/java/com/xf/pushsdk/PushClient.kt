/*
 * Singleton hub that hands out the vivo, Xiaomi and OPPO push client objects and relays
 * registration IDs and custom parameters to listeners the app registers.
 */
package com.xf.pushsdk

import com.xf.pushsdk.listener.PushDevice
import com.xf.pushsdk.listener.PushExtraParam
import com.xf.pushsdk.mi.XiaoMiPushClient
import com.xf.pushsdk.oppo.OppoPushClient
import com.xf.pushsdk.vivo.VIVOPushClient

object PushClient {
    private lateinit var listener: PushDevice
    private lateinit var paramListener: PushExtraParam

    /**
     * vivo 推送
     */
    fun getVivoPushClient(): VIVOPushClient {
        return VIVOPushClient
    }

    /**
     * 小米推送
     */
    fun getMiPushClient(): XiaoMiPushClient {
        return XiaoMiPushClient
    }

    /**
     * oppo
     */
    fun getOppoPushClient():OppoPushClient{
        return  OppoPushClient
    }

    fun setPushDevice(listener: PushDevice) {
        this.listener = listener
    }

    /**
     * setPushDevice must be called first, since reading an unset lateinit listener throws
     * UninitializedPropertyAccessException.
     */
    fun setRegID(regID: String) {
        listener.onTokenRegID(regID)
    }
    /**
     * 设置自定义参数
     */
    fun setParamListener(listener: PushExtraParam){
        this@PushClient.paramListener = listener
    }
    /**
     * 回调参数
     */
    fun setExtraParam( type: String,  value: String){
        paramListener.onExtraParam(type, value)
    }
}
