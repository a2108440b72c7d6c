package com.jallevo.app.qqk.welfare

/**
 * 一次模考的报名中心：status 1 报名中、2 开考、3 结束；报名中 signUpStatus "1" 为可以报名，开考后 "1" 为已报名。
 * 开考时 paperId 与 endTimestamp（秒）为正在进行的一场；timeList 为各场。
 */
data class ExamInfoDetailResponse(val type: String = "", val title: String = "", val examTime: String = "",
                                  val courseId: String = "", val analysis: String = "", val price: String = "",
                                  val status: String = "", val signUpStatus: String = "", val paperId: String = "",
                                  val signUpTip: String = "", val helpUrl: String = "", val signUpCount: String = "",
                                  val baseCount: String = "", val virtualCount: String = "", val endTimestamp: String = "",
                                  val timeList: List<ExamTimeResponse> = ArrayList())
