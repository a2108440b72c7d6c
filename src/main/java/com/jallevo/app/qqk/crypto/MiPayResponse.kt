package com.jallevo.app.qqk.crypto

/** 小米支付参数 */
data class MiPayResponse(val orderId: String = "", val appId: String = "", val sign: String = "")
