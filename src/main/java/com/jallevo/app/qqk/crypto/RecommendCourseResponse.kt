package com.jallevo.app.qqk.crypto

import com.jallevo.app.qqk.course.CourseItem

/** 推荐课程 */
data class RecommendCourseResponse(val list: List<CourseItem> = emptyList())
