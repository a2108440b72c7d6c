package com.jallevo.app.qqk.welfare

/** 一条广告活动：图片与点击后打开的链接 */
data class AdsActivityResponse(val id: String = "", val title: String = "", val imageUrl: String = "", val link: String = "")
