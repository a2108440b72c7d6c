package com.jallevo.app.qqk.crypto

/** 可购买的钻石包 */
data class DiamondListResponse(val productId: String = "", val title: String = "", val price: String = "")
