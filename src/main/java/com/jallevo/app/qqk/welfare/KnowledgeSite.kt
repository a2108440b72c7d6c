package com.jallevo.app.qqk.welfare

/** 成绩报告中的一个考点：总分、得分与得分率 */
data class KnowledgeSite(val title: String = "", val totalScore: String = "", val score: String = "", val scoreRate: String = "")
