package com.jallevo.app.qqk.course

/**
 * 推荐的课程。课程中心读 name、msg、buyNum 与授课老师；直播间的好课推荐读 title、起止时间（秒）、
 * 教材与录播标记（"0" 为不含）、buyCount 与图片。
 */
data class CourseItem(
    val id: String = "",
    val name: String = "",
    val price: String = "",
    val msg: String = "",
    val buyNum: String = "",
    val teachers: List<TeacherInfo> = emptyList(),
    val title: String = "",
    val startTime: String = "",
    val endTime: String = "",
    val bookTag: String = "",
    val videoTag: String = "",
    val buyCount: String = "",
    val imageUrl: String = ""
)
