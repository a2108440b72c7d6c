package com.jallevo.app.qqk.crypto

/** 用户未读的推荐消息数 */
data class MessageUnreadResponse(val unreadCount: String = "")
