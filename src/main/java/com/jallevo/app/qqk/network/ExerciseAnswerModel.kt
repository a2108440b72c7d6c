package com.jallevo.app.qqk.network

/** 一道题的作答记录 */
data class ExerciseAnswerModel(val answer: String = "", val questionId: String = "")
