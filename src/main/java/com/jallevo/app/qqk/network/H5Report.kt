package com.jallevo.app.qqk.network

/** 网页报告带回的关卡 */
data class H5Report(val levelId: String = "")
