package com.jallevo.app.qqk.network

/** 订单列表的一行 */
data class OrderListResponse(
    val orderId: String = "",
    val isPayWaiting: Boolean = false,
    val imageUrl: String = "",
    val title: String = "",
    val isMarkBook: Boolean = false,
    val isMarkVideo: Boolean = false,
    val goodsType: String = "",
    val createTime: String = "",
    val price: String = "",
    val payTime: String = ""
)
