package com.jallevo.app.qqk.course

/** 课程列表（套餐、单班、直播课）的一项：起止时间为秒；hasBook、hasVideo 为 "0" 时不含教材、录播 */
data class PackageResult(
    val id: String = "",
    val title: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val hasBook: String = "",
    val hasVideo: String = "",
    val buyNum: String = "",
    val followCount: String = "",
    val price: String = "",
    val imageUrl: String = ""
)
