package com.jallevo.app.qqk.crypto

/** 一份已交的答卷：题目带着用户的答案 */
data class ExercisePaperResponse(val questions: ArrayList<ExerciseQuestion>? = null)
