package com.jallevo.app.qqk.course

import com.jallevo.app.qqk.app.MessageEvent

/**
 * 课程详情。discountFlag 为 "1" 时已购买；直播以 liveId 与 courseType 取地址；
 * shareTitle（课程介绍）与 shareEvent（授课老师）交给详情页的标签页。时间以秒为单位。
 */
data class CourseDetailResponse(
    val title: String = "",
    val cover: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val lessonCount: String = "",
    val oneWords: String = "",
    val buyCount: String = "",
    val price: String = "",
    val originalPrice: String = "",
    val discountStatus: String? = null,
    val discountStartTime: String? = null,
    val discountEndTime: String? = null,
    val discountPrice: String? = null,
    val discountFlag: String = "",
    val liveId: String = "",
    val courseType: String = "",
    val liveStatus: String = "",
    val liveDate: String = "",
    val liveTitle: String = "",
    val ordinaryRepeatServer: String = "",
    val books: List<BookData> = emptyList(),
    val shareTitle: String = "",
    val shareEvent: MessageEvent<List<TeacherInfo>> = MessageEvent(2, emptyList()),
    val lastStudy: LastStudy? = null,
    val validDays: String = "",
    val id: String = ""
) {
    /** 最近学习的课时 */
    data class LastStudy(val title: String = "", val pid: String = "", val mid: String = "")
}
