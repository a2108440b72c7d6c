package com.xf.pushsdk.mi

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushClient

/**
 * 小米推送: a tag is a topic the device subscribes to.
 */
object XiaoMiPushClient {
    fun setTag(context: Context, tag: String) {
        MiPushClient.subscribe(context, tag, null)
    }
}
