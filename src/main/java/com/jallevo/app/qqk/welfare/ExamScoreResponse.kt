package com.jallevo.app.qqk.welfare

/** 试卷一部分的得分：答对题数、得分率（%）与每题平均用时（秒） */
data class ExamScoreResponse(val title: String = "", val score: String = "", val rightNum: String = "",
                             val totalNum: String = "", val scoreRate: String = "", val avgTime: String = "")
