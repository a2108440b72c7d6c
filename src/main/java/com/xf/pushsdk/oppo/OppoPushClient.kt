package com.xf.pushsdk.oppo

/**
 * oppo 推送
 */
object OppoPushClient
