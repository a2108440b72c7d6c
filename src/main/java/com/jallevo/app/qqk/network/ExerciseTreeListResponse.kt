package com.jallevo.app.qqk.network

/**
 * 章节树的一个节点（章或节）与用户在其中的题数：题数、易考易错题数、已做、做错（错题本中）、收藏。
 * originalLevel 从 0 起；level 为显示用的层级。
 */
data class ExerciseTreeListResponse(
    val id: String = "", val title: String = "", val originalLevel: String = "0", var level: String = "0",
    val children: ArrayList<ExerciseTreeListResponse>? = null, val questionCount: String = "0",
    val hotSiteQuestionCount: String = "0", val doneCount: String = "0", val errorCount: String = "0",
    val collectCount: String = "0", val code: String = "", val lastCode: String = ""
)
