package com.jallevo.app.qqk.welfare

/**
 * 一条广告活动：图片与点击后打开的链接；linkType 为 "1" 时 link 指向应用内的页面，否则是网页。
 * 推荐消息另有发布时间与用户是否已读（isRead 为 "0" 时未读）。
 */
data class AdsActivityResponse(val id: String = "", val title: String = "", val imageUrl: String = "", val link: String = "",
                               val linkType: String = "", val description: String = "", val isRead: String = "",
                               val time: String = "")
