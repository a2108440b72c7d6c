package com.jallevo.app.qqk.crypto

/** 一关的一条速记：要点与内容 */
data class ShorthandResponse(val title: String = "", val content: String = "")
