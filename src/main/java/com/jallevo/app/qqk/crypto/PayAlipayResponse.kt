package com.jallevo.app.qqk.crypto

/** 支付宝的订单串 */
data class PayAlipayResponse(val orderInfo: String = "")
