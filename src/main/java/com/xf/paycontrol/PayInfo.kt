package com.xf.paycontrol

/**
 * 支付参数: WeChat's request (appId to sign), Alipay's order string (orderInfo), and the fields that
 * the vivo and Xiaomi servers give.
 */
class PayInfo(
        val appId: String? = null,
        val partnerId: String? = null,
        val prepayId: String? = null,
        val packageValue: String? = null,
        val nonceStr: String? = null,
        val timeStamp: String? = null,
        val sign: String? = null,
        val orderInfo: String? = null,
        val currency: String? = null,
        val md5Sign: String? = null,
        val txnSubtime: String? = null,
        val appKey: String? = null,
        val extraInfo: String? = null,
        val amount: String? = null
)
