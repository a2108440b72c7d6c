package com.jallevo.app.qqk.crypto

/** 题目分享页的地址 */
data class ShareUrlResponse(val shareUrl: String? = null)
