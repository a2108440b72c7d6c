package com.jallevo.app.qqk.crypto

/** 公共信息：用户协议、客服、预约链接与电话 */
data class PublicInfoResponse(
    val protocolUrl: String = "",
    val consultUrl: String = "",
    val bookUrl: String = "",
    val callPhone: String = ""
)
