/*
 * Names the four payment channels a payment can go through.
 */
package com.xf.paycontrol

/**
 * 支付方式
 */
enum class PayType {
    WXPAY, ALIPAY, VIVOPAY, MIPAY
}
