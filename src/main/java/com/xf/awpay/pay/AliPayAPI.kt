/*
 * Runs an Alipay payment on a background thread and passes its result back through a Handler,
 * which turns the result status into one PayCallBack call. Only one callback is held at a time, so
 * a new request replaces the listener of any earlier request that has not finished.
 */
package com.xf.awpay.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.xf.paycontrol.PayCallBack

/**
 * <pre>
 *     desc   : 阿里支付
 * </pre>
 */
object AliPayAPI {

    private const val SDK_PAY_FLAG = 1

    private var callback: PayCallBack? = null

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (null != callback) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                // A status of "9000" calls onSuccess, "6001" calls onCancel, and every other value
                // calls onFail.
                when (payResult.resultStatus) {
                    "9000" -> callback?.onSuccess(AWConstants.PAY_SUCCESS)
                    "6001" -> callback?.onCancel(AWConstants.PAY_CANCLE)
                    else -> callback?.onFail(AWConstants.PAY_FAILURE)
                }
            }
        }
    }

    fun sendAliPayReq(mContext: Activity, orderInfo: String?, callback: PayCallBack) {
        this.callback = callback
        Log.e("AliPayAPI", "--------sendAliPayReq----------->$orderInfo")
        val payRunnable = Runnable {
            // payV2 runs on the new thread, and its result map is posted to mHandler, so the
            // callback runs in handleMessage rather than on this worker thread.
            val result = PayTask(mContext).payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 必须异步调用支付接口
        val payThread = Thread(payRunnable)
        payThread.start()
    }

}
