package com.jallevo.app.qqk.course

/** 已购买的一门课程（或套餐所含的一门）：起止时间为秒，validTime 为有效期剩余的天数，payTime 为购买时刻 */
data class PackageListResponse(
    val productId: String = "",
    val title: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val validTime: String = "",
    val lessonCount: String = "",
    val payTime: String = ""
)
