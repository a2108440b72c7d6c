package com.jallevo.app.qqk.crypto

/** 用户的一门 VIP 课程 */
data class VipCourseResponse(val id: String = "", val title: String = "")
