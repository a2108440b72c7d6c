package com.jallevo.app.qqk.course

/** 推荐的一门课：开课与结课时间以秒为单位，bookTag/videoTag 为 "0" 时不含教材/录播 */
data class CourseItem(
    val id: String = "",
    val title: String = "",
    val price: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val bookTag: String = "",
    val videoTag: String = "",
    val buyCount: String = "",
    val imageUrl: String = ""
)
