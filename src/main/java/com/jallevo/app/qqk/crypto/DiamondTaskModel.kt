package com.jallevo.app.qqk.crypto

/** 一组任务 */
data class DiamondTaskModel(val title: String? = null, val items: List<DiamondTask> = emptyList())
