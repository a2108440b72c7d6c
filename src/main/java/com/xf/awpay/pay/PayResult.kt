package com.xf.awpay.pay

/**
 * 支付宝支付结果: the status of the map payV2 answers ("9000" paid, "6001" cancelled).
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
}
