package com.jallevo.app.qqk.course

/** 授课老师 */
data class TeacherInfo(val name: String = "", val avatar: String = "", val intro: String = "")
