package com.jallevo.app.qqk.crypto

/** vivo 支付参数 */
data class VivoPayResponse(
    val orderId: String = "",
    val appId: String = "",
    val orderAmount: String = "",
    val productName: String = "",
    val productDesc: String = "",
    val notifyUrl: String = "",
    val vivoSignature: String = ""
)
