package com.jallevo.app.qqk.welfare

/** 模考的一场：起止时刻（秒）；status 1 已报名、6 已交卷、9 可补考（花 costDiamond 钻石）、其余未报名 */
data class ExamTimeResponse(val title: String = "", val startTime: String = "", val endTime: String = "",
                            val status: String = "", val paperRelationId: String = "", val joinNum: String = "",
                            val costDiamond: String = "")
