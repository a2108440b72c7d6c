package com.jallevo.app.qqk.welfare

/** 成绩报告：得分、用时（秒）、考生数、最高与平均分、排名（rankFlag 非 "0" 时未出）、各部分得分与各考点 */
data class ExamReportResponse(val name: String = "", val score: String = "", val totalScore: String = "",
                              val time: String = "", val studentNum: String = "", val highScore: String = "",
                              val averageScore: String = "", val rankFlag: String = "", val rank: Any = "",
                              val examType: String = "", val scoreList: List<ExamScoreResponse> = ArrayList(),
                              val knowledgeSites: List<KnowledgeSite> = ArrayList())
