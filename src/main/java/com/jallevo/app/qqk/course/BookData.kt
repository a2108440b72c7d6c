package com.jallevo.app.qqk.course

/** 课程配套的教材 */
data class BookData(val name: String? = null)
