package com.jallevo.app.qqk.course

/** 推荐课程的一页 */
data class RecommendCoursesResponse(val list: ArrayList<CourseItem> = ArrayList())
