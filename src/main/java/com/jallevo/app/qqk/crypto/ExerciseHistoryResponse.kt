package com.jallevo.app.qqk.crypto

/** 一次做题记录 */
data class ExerciseHistoryResponse(val id: String = "", val title: String = "")
