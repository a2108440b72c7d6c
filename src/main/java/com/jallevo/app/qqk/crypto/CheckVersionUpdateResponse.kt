package com.jallevo.app.qqk.crypto

/** 最新版本信息；forceUpdate 为 "0" 时不强制更新 */
data class CheckVersionUpdateResponse(
    val versionCode: String = "",
    val versionName: String = "",
    val updateInfo: String = "",
    val forceUpdate: String = "",
    val downloadUrl: String = ""
)
