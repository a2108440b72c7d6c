package com.jallevo.app.qqk.crypto

/** 华为支付参数 */
data class HWResponse(
    val productName: String = "",
    val productDesc: String = "",
    val merchantId: String = "",
    val applicationID: String = "",
    val amount: String = "",
    val requestId: String = "",
    val country: String = "",
    val currency: String = "",
    val merchantName: String = "",
    val sign: String = ""
)
