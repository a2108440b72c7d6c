package com.jallevo.app.qqk.course

/** 课程的分类，课程列表按 type 筛选 */
data class PackageTypeResponse(val type: String = "", val examGoalId: String = "", val name: String = "")
