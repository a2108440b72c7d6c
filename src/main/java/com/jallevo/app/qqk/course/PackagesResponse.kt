package com.jallevo.app.qqk.course

/** 课程列表的一页 */
data class PackagesResponse(val packages: ArrayList<PackageResult> = ArrayList())
