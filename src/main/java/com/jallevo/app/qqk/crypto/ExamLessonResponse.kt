package com.jallevo.app.qqk.crypto

/** 备考目标下的科目 */
data class ExamLessonResponse(val id: String = "", val name: String = "")
