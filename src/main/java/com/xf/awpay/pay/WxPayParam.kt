package com.xf.awpay.pay

/**
 * 微信支付参数
 */
data class WxPayParam(
        val appId: String?,
        val partnerId: String?,
        val prepayId: String?,
        val packageValue: String?,
        val nonceStr: String?,
        val timeStamp: String?,
        val sign: String?
)
