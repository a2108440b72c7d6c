package com.jallevo.app.qqk.crypto

/** 下单结果：payChannel 为 "1" 时订单已完成（免费或钻石抵扣全部），无需支付 */
data class CreateOrderResponse(val orderId: String = "", val payChannel: String = "")
