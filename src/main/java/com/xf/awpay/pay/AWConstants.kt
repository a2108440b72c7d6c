/*
 * Holds the WX_APPID string constants and the string result codes for payment success ("0"),
 * failure ("-1") and cancellation ("-2").
 */
package com.xf.awpay.pay

object AWConstants {
    /**
     * Every const val here is inlined into calling code at compile time, so any caller must be
     * recompiled to pick up a changed value.
     */
    const val WX_APPID = "WX_APPID_PLACEHOLDER"
    const val WX_APPID_VILLAGE = "WX_APPID_VILLAGE_PLACEHOLDER"
    const val WX_APPID_DOCTOR = "WX_APPID_DOCTOR_PLACEHOLDER"
    const val WX_APPID_CLINICAL = "WX_APPID_CLINICAL_PLACEHOLDER"
    const val WX_APPID_CHDOCTOR = "WX_APPID_CHDOCTOR_PLACEHOLDER"
    const val WX_APPID_CHWEDOCTOR = "WX_APPID_CHWEDOCTOR_PLACEHOLDER"
    const val WX_APPID_NURSE = "WX_APPID_NURSE_PLACEHOLDER"

    /**
     * 支付成功
     */
    const val PAY_SUCCESS = "0"
    /**
     * 支付失败
     */
    const val PAY_FAILURE = "-1"
    /**
     * 取消支付
     */
    const val PAY_CANCLE = "-2"
}
