package com.jallevo.app.qqk.crypto

/** 一个任务：完成 count/total，领取后得 reward 颗钻石 */
data class DiamondTask(
    val id: String = "",
    val title: String? = null,
    val count: String = "",
    val total: String = "",
    val reward: String = "",
    val isCompleted: Boolean = false,
    val isReceived: Boolean = false
)
