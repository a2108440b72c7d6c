package com.jallevo.app.qqk.network

/** 备考目标 */
data class ExamCategoryResponse(val id: String = "", val name: String = "", val questionBank: String = "")
