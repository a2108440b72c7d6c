package com.xf.pushsdk.vivo

/**
 * vivo 推送
 */
object VIVOPushClient
