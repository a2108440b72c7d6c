package com.jallevo.app.qqk.crypto

/** 微信支付参数 */
data class PayWXResponse(
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val sign: String = ""
)
