package com.jallevo.app.qqk.live

/** 直播间的一条聊天：头像、名字、谁发的（LiveRoomActivity.SELF 自己，OTHER 别人）与内容 */
data class MessageRecord(val avatar: String, val name: String, val type: Int, val content: String)
