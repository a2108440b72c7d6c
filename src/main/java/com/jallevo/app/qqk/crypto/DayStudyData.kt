package com.jallevo.app.qqk.crypto

/** 一天的学习时长（分钟）；label 为图表横轴上的日期 */
data class DayStudyData(val label: String = "", val minutes: String = "0")
