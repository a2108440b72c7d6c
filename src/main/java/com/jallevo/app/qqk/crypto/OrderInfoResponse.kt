package com.jallevo.app.qqk.crypto

/** 订单详情：status "0" 待支付、"1" 已支付、"2" 已取消；orderType "1" 课程、"5" 钻石 */
data class OrderInfoResponse(
    val orderCode: String = "",
    val orderType: String = "",
    val courseId: String = "",
    val status: String = "",
    val isPayWaiting: Boolean = false,
    val isDeliveryInfo: Boolean = false,
    val hasAdditionalInfo: Boolean = false,
    val receiverName: String = "",
    val receiverPhone: String = "",
    val receiverAddress: String = "",
    val imageUrl: String = "",
    val title: String = "",
    val goodsType: String = "",
    val orderTime: String = "",
    val additionalInfo: String = "",
    val originalPrice: String = "",
    val diamondCost: String = "",
    val payPrice: String = "",
    val payWaitingTime: String = ""
) {
    /** 未支付成功 */
    fun isFailed() = status != "1"
}
