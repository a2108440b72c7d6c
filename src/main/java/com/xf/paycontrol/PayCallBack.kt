/*
 * Receives a payment's outcome (succeeded, failed or cancelled), each with its result code.
 */
package com.xf.paycontrol

/**
 * 支付回调接口
 */
interface PayCallBack {
    fun onSuccess(resultCode: String)

    fun onFail(resultCode: String)

    fun onCancel(resultCode: String)
}
